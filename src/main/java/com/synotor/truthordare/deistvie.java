/*
 * Shows the prompt text passed in "send" and reports whether it was carried out. The done and
 * notdone buttons store "Done" or "NotDone" under "key" in the previous back-stack entry's
 * SavedStateHandle and then pop back, where a lives-mode observer in PD reads the value. The obnov
 * button only shows a toast.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public class deistvie extends Fragment {
    String deistvie;
    int flag = 0;
    int rand;
    int restrej;
    String[] predl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.deistvie, container, false);
        Button done = v.findViewById(R.id.done);
        Button notdone = v.findViewById(R.id.notdone);
        TextView tv = v.findViewById(R.id.textView);
        Button obnov = v.findViewById(R.id.obnovit);
        deistvie = getArguments().getString("send");
        restrej = getArguments().getInt("restrej");
        tv.setText(deistvie);
        // Built once, so repeated taps on obnov show the same toast.
        final Toast toast = Toast.makeText(getActivity(),R.string.toast_cant_update, Toast.LENGTH_SHORT);
        obnov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toast.show();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavController navController = Navigation.findNavController(view);
                // The value is set before popBackStack so the previous screen holds it when it is
                // shown again.
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("key","Done");
                navController.popBackStack();
            }
        });

        notdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavController navController = Navigation.findNavController(view);
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("key","NotDone");
                navController.popBackStack();

            }
        });

        return v;
    }
}
