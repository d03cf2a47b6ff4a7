/*
 * Shows one dare text passed in by navigation and lets the player swap it for random ones or go
 * back. onCreateView reads the "send" text and the "restrej" mode number from the fragment
 * arguments, shows the text, and wires two buttons. The refresh button picks one of ten string
 * arrays by mode on its first press and keeps it in a field. On every press it shows a random
 * entry from that array after substituting placeholder markers. The done button pops the
 * navigation back stack.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.Random;

public class odeistvie extends Fragment {
    String deistvie;
    /**
     * Pool of texts for the current mode, loaded on the first refresh press and reused for every
     * later press.
     */
    String[] predl;
    int rand;
    /**
     * Mode number from the arguments, 1 to 10; odd values pick the M arrays and even values the F
     * arrays, e.g. 3 gives DvecherM and 4 gives DvecherF.
     */
    int restrej;
    /**
     * 0 until the pool has been loaded; set to 1 so later presses skip the resource lookup.
     */
    int flag=0;
    public odeistvie() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.odeistvie, container, false);
        Button done =view.findViewById(R.id.done);
        final TextView text=view.findViewById(R.id.textView);
        final Button obnovit=view.findViewById(R.id.obnovit);

        // The arguments bundle must be present; a missing "send" key leaves the shown text null
        // and a missing "restrej" reads as 0.
        deistvie=getArguments().getString("send");
        restrej=getArguments().getInt("restrej");
        text.setText(deistvie);
        obnovit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random=new Random();
                // The pool is looked up lazily on the first press, not in onCreateView, so the
                // initial text shown comes only from the arguments.
                if (flag==0) {
                    switch (restrej) {
                        case 1:
                            predl = getResources().getStringArray(R.array.DdetskM);
                            break;
                        case 2:
                            predl = getResources().getStringArray(R.array.DdetskF);
                            break;
                        case 3:
                            predl = getResources().getStringArray(R.array.DvecherM);
                            break;
                        case 4:
                            predl = getResources().getStringArray(R.array.DvecherF);
                            break;
                        case 5:
                            predl = getResources().getStringArray(R.array.DpartyM);
                            break;
                        case 6:
                            predl = getResources().getStringArray(R.array.DpartyF);
                            break;
                        case 7:
                            predl = getResources().getStringArray(R.array.DhardpartyM);
                            break;
                        case 8:
                            predl = getResources().getStringArray(R.array.DhardpartyF);
                            break;
                        case 9:
                            predl = getResources().getStringArray(R.array.DparaM);
                            break;
                        case 10:
                            predl = getResources().getStringArray(R.array.DparaF);
                            break;
                    }
                    flag=1;
                }
                // nextInt(length) yields an index from 0 to length-1, e.g. a 40-entry array gives
                // 0 to 39, and the same entry can repeat on consecutive presses.
                rand = random.nextInt(predl.length);
                String txt=predl[rand];
                // Both the % and # markers become the same fixed phrase, so a text holding one of
                // each gets that phrase twice.
                txt=txt.replace("%","на выбор").replace("#","на выбор");
                text.setText(txt);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous destination without handing any result back.
                Navigation.findNavController(v).popBackStack();
            }
        });
        return view;
    }

}
