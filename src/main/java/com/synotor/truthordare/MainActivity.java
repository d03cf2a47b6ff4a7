/*
 * Runs the player-entry screen. It starts with two fixed rows, the first preset to the male name
 * and the second to the female name with its F button checked, and lets the user add rows that can
 * also be removed. Each row is inflated from igroki and kept both in the linear layout and in
 * allEds, while counter tracks additions and removals. Pressing play reads the rows in list order,
 * packs each as name plus "|M" or "|F" into a string array, and starts regime with it under the
 * key "array" only when no name is empty.
 */
package com.synotor.truthordare;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private List<View> allEds; // Контейнер, в котором будут хранится имена и пол введенных в главном активити людей.
    private int counter; //переменная, в которой будет хранится количество людей.
    int idpol; //здесь будет хранится состояние RadioButton (мужской или  женский выбран)
    String Name; // Переменная для хранения имени игока
    int proverka;
    int session = 0;
    SharedPreferences billPref;
    SharedPreferences.Editor ed;
    int rateflag = 0;
    //  Фрагменты
    info fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        // Counts launches: the stored session value is read, incremented and committed back, so
        // the first launch stores 1.
        session = pref.getInt("session", 0);
        rateflag = pref.getInt("rateflag", 0);
        rateflag = 0;

        session++;

        billPref = getSharedPreferences("Billing", MODE_PRIVATE);

        editor.putInt("rateflag", rateflag);
        editor.putInt("session", session);

        editor.commit();

        // After a rotation the info fragment is restored into R.id.cont, so the fields point at it.
        fragmentManager = getFragmentManager();
        // If nothing is restored into the container, the field stays null until the info button
        // creates a fragment.
        fragment = (info) fragmentManager.findFragmentById(R.id.cont);
        Button Information = findViewById(R.id.info);
        Button Add = findViewById(R.id.button); // Кнопка которая добавляет поля для ввода
        allEds = new ArrayList<>();
        final Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_without_name, Toast.LENGTH_SHORT);
        final LinearLayout linear = findViewById(R.id.linear);

        // The loop runs for counter 1 and 2 and builds the two starting rows, and it ends with
        // counter at 3. Their remove buttons get no listener, so these two rows cannot be deleted.
        counter = 1;
        while (counter <= 2) {
            final View view = getLayoutInflater().inflate(R.layout.igroki, null);
            allEds.add(view);
            // Since each pass appends exactly one view, index counter - 1 is the row inflated in
            // this same pass.
            EditText mNameEdit = allEds.get(counter - 1).findViewById(R.id.Name);
            RadioButton pol = allEds.get(counter - 1).findViewById(R.id.F);
            if (counter == 1) {
                linear.addView(view);
                mNameEdit.setText(R.string.man);
            }

            if (counter == 2) {
                pol.setChecked(true);
                linear.addView(view);
                mNameEdit.setText(R.string.wooman);
            }
            counter++;
        }




        // Each tap builds a new info fragment and replaces whatever R.id.cont holds. The field is
        // updated so the other buttons can later remove the fragment that is on screen.
        Information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new info();
                fragmentTransaction.replace(R.id.cont, fragment);
                fragmentTransaction.commit();
            }
        });
        Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three buttons first clears a visible info fragment. The check on the
                // container keeps remove from running when nothing is shown.
                if (getFragmentManager().findFragmentById(R.id.cont) != null) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment).commit();
                }
                // Counter is 3 after the starting rows, so adds happen while it goes from 3 to 10.
                // That gives eight extra rows and ten in total, and further taps do nothing.
                if (counter <= 10) {
                    counter++;
                    Log.e("gh", "dobavil");
                    final View view = getLayoutInflater().inflate(R.layout.igroki, null);
                    ImageButton mButton = view.findViewById(R.id.button2);
                    EditText mNameEdit = view.findViewById(R.id.Name);
                    allEds.add(view);
                    linear.addView(view);
                    // The listener captures its own row view, so a tap removes exactly the row
                    // that holds the button, wherever it now sits in the list.
                    mButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getFragmentManager().findFragmentById(R.id.cont) != null) {
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.remove(fragment).commit();
                            }
                            if (counter > 2) {
                                counter--;
                                try {
                                    // The row is detached from its real parent and dropped from
                                    // allEds, so play no longer reads it.
                                    LinearLayout linear2 = (LinearLayout) view.getParent();
                                    linear2.removeView(view);
                                    allEds.remove(view);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Кнопка "ИГРАТЬ"
        final Button mStartButton = findViewById(R.id.play);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().findFragmentById(R.id.cont) != null) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment).commit();
                }

                // proverka starts at 1 and becomes 0 at the first empty name. The break then stops
                // reading any later rows.
                proverka = 1; // Переменная используется для свершения события нажатия на кпонку "ИГРАТЬ" а также переменная является булевым значением если поле  "Имя" пусто.
                Log.e("hh", "зашел");
                // The array is sized to the current row count, so each slot matches one row in
                // list order.
                String[] jun = new String[allEds.size()];
                for (int i = 0; i < allEds.size(); i++) {
                    final EditText mNameEdit = allEds.get(i).findViewById(R.id.Name);
                    Name = mNameEdit.getText().toString();
                    Log.e("Name=", Name);
                    if (Name.length() == 0) {
                        toast.show();
                        proverka = 0;
                        Log.e("hh", "Имя=0");
                        break;
                    }
                    final RadioGroup mPolGroup = allEds.get(i).findViewById(R.id.pol);
                    idpol = mPolGroup.getCheckedRadioButtonId();
                    // Any checked id other than R.id.M is encoded as F, including the value -1
                    // that RadioGroup returns when nothing is checked.
                    if (idpol == R.id.M) {
                        jun[i] = Name + "|M";
                    } else {
                        jun[i] = Name + "|F";
                    }
                    Log.e("jj", jun[i]);
                }
                // The regime activity is started only when every row had a name; otherwise only
                // the toast is shown.
                if (proverka == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("array", jun);
                    Log.e("hh", "Проверка=0");
                    Intent intent = new Intent(MainActivity.this, regime.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

}
