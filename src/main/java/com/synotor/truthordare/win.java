/*
 * Fragment for the end of a game. It ranks players by reading the "lose" argument from last to
 * first, so the last name gets first place, and shows the remaining lives of the first-place row
 * from the "li" argument. Each row is inflated from winline and numbered by a place counter, and
 * every row after the first shows three broken hearts. The close button leaves "key" = "Stat" in
 * the previous back stack entry's SavedStateHandle and then finishes the whole activity instead of
 * popping back.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class win extends Fragment {

    private List<View> allEds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.win, container, false);
        Button close = view.findViewById(R.id.close);
        allEds = new ArrayList<View>();
        LinearLayout ed2 = view.findViewById(R.id.linear2);
        String[] statmas = getArguments().getStringArray("lose");
        int li = getArguments().getInt("li");
        int mesto=1;
        // Walking backwards turns the array order into a ranking: with ["a","b","c"], "c" is shown
        // as place 1, "b" as 2 and "a" as 3.
        for (int i = statmas.length-1; i >= 0; i--) {
            View view2 = getLayoutInflater().inflate(R.layout.winline, null);
            TextView mestotxt = view2.findViewById(R.id.mesto);
            TextView Name = view2.findViewById(R.id.Name);
            // The place label is the number followed by the R.string.place text, and the counter
            // is advanced right after, before the lives check below.
            mestotxt.setText(mesto+getString(R.string.place));
            mesto++;
            Name.setText(statmas[i]);
            ImageView viewlive1 = view2.findViewById(R.id.live1);
            ImageView viewlive2 = view2.findViewById(R.id.live2);
            ImageView viewlive3 = view2.findViewById(R.id.live3);
            // mesto has already been incremented, so a value of 2 marks the first row. Only that
            // row uses li, and an li outside 1 to 3 leaves its hearts as the layout defines them.
            if (mesto==2){
                Log.e("Li!!!!=",""+li);
                switch (li){
                    case 3:
                        viewlive1.setImageResource(R.drawable.heart);
                        viewlive2.setImageResource(R.drawable.heart);
                        viewlive3.setImageResource(R.drawable.heart);
                        break;
                    case 2:
                        viewlive1.setImageResource(R.drawable.heart);
                        viewlive2.setImageResource(R.drawable.heart);
                        viewlive3.setImageResource(R.drawable.brokenheart);
                        break;
                    case 1:
                        viewlive1.setImageResource(R.drawable.heart);
                        viewlive2.setImageResource(R.drawable.brokenheart);
                        viewlive3.setImageResource(R.drawable.brokenheart);
                        break;
                }
            }
            else {
                viewlive1.setImageResource(R.drawable.brokenheart);
                viewlive2.setImageResource(R.drawable.brokenheart);
                viewlive3.setImageResource(R.drawable.brokenheart);
            }
            allEds.add(view2);
            ed2.addView(view2);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavBackStackEntry previousBackStackEntry = Navigation.findNavController(view).getPreviousBackStackEntry();
                // requireNonNull throws if there is no previous back stack entry, so this fragment
                // must have been reached from another destination in the graph.
                Objects.requireNonNull(previousBackStackEntry).getSavedStateHandle().set("key", "Stat");
                requireActivity().finish();
            }
        });
        return view;
    }

}
