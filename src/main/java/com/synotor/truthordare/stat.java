/*
 * Fragment that lists players with their remaining lives, one inflated row per entry of the
 * "statmas" argument, and returns to the previous screen when the refresh button is pressed. Each
 * entry is a name with a one-digit life count appended, and removeCharAt and charBefore split the
 * two apart. Before popping, it writes "key" = "Stat" into the previous back stack entry's
 * SavedStateHandle so that screen can tell where it returned from.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

public class stat extends Fragment {

    private List<View> allEds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stat, container, false);

        Button btn_fragment = view.findViewById(R.id.obnovit);
        allEds = new ArrayList<View>();
        LinearLayout ed2 = view.findViewById(R.id.linear2);
        // Each entry needs at least one character, because its last character is cut off and used
        // as the life count.
        String[] statmas = getArguments().getStringArray("statmas");
        for (int i = 0; i < statmas.length; i++) {
            View view2 = getLayoutInflater().inflate(R.layout.statline, null);
            TextView Name = view2.findViewById(R.id.Name);
            Name.setText(removeCharAt(statmas[i]));
            ImageView viewlive1 = view2.findViewById(R.id.live1);
            ImageView viewlive2 = view2.findViewById(R.id.live2);
            ImageView viewlive3 = view2.findViewById(R.id.live3);
            // charBefore with pos equal to the length takes the last character: an entry "abc2"
            // gives "2" here and the shown name "abc".
            String live = charBefore(statmas[i], statmas[i].length());
            // Only "1" to "3" change the hearts; any other character leaves the row's images as
            // the layout defines them.
            switch (live){
                case "3":
                    viewlive1.setImageResource(R.drawable.heart);
                    viewlive2.setImageResource(R.drawable.heart);
                    viewlive3.setImageResource(R.drawable.heart);
                    break;
                case "2":
                    viewlive1.setImageResource(R.drawable.heart);
                    viewlive2.setImageResource(R.drawable.heart);
                    viewlive3.setImageResource(R.drawable.brokenheart);
                    break;
                case "1":
                    viewlive1.setImageResource(R.drawable.heart);
                    viewlive2.setImageResource(R.drawable.brokenheart);
                    viewlive3.setImageResource(R.drawable.brokenheart);
                    break;
            }
            allEds.add(view2);
            ed2.addView(view2);
        }

        btn_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The result is set before popBackStack so that the previous entry still exists
                // when it is written.
                Navigation.findNavController(view).getPreviousBackStackEntry().getSavedStateHandle().set("key", "Stat");
                Navigation.findNavController(view).popBackStack();
            }
        });
        return view;
    }

    String removeCharAt(String s) {
        return s.substring(0, s.length() - 1);
    }
    String charBefore(String s, int pos) {
        return s.substring(pos-1, pos);
    }
}
