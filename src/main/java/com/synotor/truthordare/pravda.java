/*
 * Shows one truth question passed in by navigation, lets the player draw random replacements, and
 * reports back when done. onCreateView reads the "send" text and the "restrej" mode number from
 * the fragment arguments and wires two buttons. The refresh button loads one of ten P-prefixed
 * string arrays by mode on its first press and then shows a random entry unchanged. The done
 * button stores "pravda" under "key" in the previous back stack entry's SavedStateHandle before
 * popping, so the screen returned to can tell which screen closed.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.Random;

public class pravda extends Fragment {
    String pravda;
    /**
     * Pool of questions for the current mode, filled on the first refresh press and reused
     * afterwards.
     */
    String[] predl;
    int rand;
    /**
     * Mode number from the arguments, 1 to 10; odd values pick the M arrays and even values the F
     * arrays, e.g. 7 gives PhardpartyM and 8 gives PhardpartyF.
     */
    int restrej;
    /**
     * 0 until the pool has been loaded; 1 afterwards so later presses skip the resource lookup.
     */
    int flag=0;

    public pravda() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.pravda, container, false);
        Button done =view.findViewById(R.id.done);
        final Button obnovit=view.findViewById(R.id.obnovit);
        final TextView text=view.findViewById(R.id.textView);
        // The arguments bundle must be present; a missing "send" key shows null text and a missing
        // "restrej" reads as 0.
        pravda=getArguments().getString("send");
        restrej=getArguments().getInt("restrej");
        obnovit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random=new Random();
                // The lookup is deferred to the first press, so the initial text comes only from
                // the arguments.
                if (flag==0) {
                    switch (restrej) {
                        case 1:
                            predl = getResources().getStringArray(R.array.PdetskM);
                            break;
                        case 2:
                            predl = getResources().getStringArray(R.array.PdetskF);
                            break;
                        case 3:
                            predl = getResources().getStringArray(R.array.PvecherM);
                            break;
                        case 4:
                            predl = getResources().getStringArray(R.array.PvecherF);
                            break;
                        case 5:
                            predl = getResources().getStringArray(R.array.PpartyM);
                            break;
                        case 6:
                            predl = getResources().getStringArray(R.array.PpartyF);
                            break;
                        case 7:
                            predl = getResources().getStringArray(R.array.PhardpartyM);
                            break;
                        case 8:
                            predl = getResources().getStringArray(R.array.PhardpartyF);
                            break;
                        case 9:
                            predl = getResources().getStringArray(R.array.PparaM);
                            break;
                        case 10:
                            predl = getResources().getStringArray(R.array.PparaF);
                            break;
                    }
                    flag=1;
                }
                // nextInt(length) gives an index from 0 to length-1, e.g. 0 to 29 for a 30-entry
                // array; entries are shown without placeholder substitution.
                rand = random.nextInt(predl.length);
                text.setText(predl[rand]);
            }
        });
        // Set after the listener is wired, so the first thing shown is always the passed-in
        // question.
        text.setText(pravda);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavController controller = Navigation.findNavController(v);
                // This fragment must be reached by navigating from another destination;
                // getPreviousBackStackEntry gives null when there is none.
                NavBackStackEntry previousBackStackEntry = controller.getPreviousBackStackEntry();
                // Written before popBackStack so the value is already in place when the previous
                // destination resumes and reads "key".
                previousBackStackEntry.getSavedStateHandle().set("key", "pravda");
                Navigation.findNavController(v).popBackStack();
            }
        });


        return view;
    }

}
