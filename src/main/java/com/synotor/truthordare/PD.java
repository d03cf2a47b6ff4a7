/*
 * Runs each turn of a party game for the players passed in the "array" argument, where every entry
 * ends in a separator and a gender mark. The pravda, deistvie and random buttons pick a prompt
 * from a string-array resource chosen by the mode digits in "rej" and the current player's gender,
 * skip the last 15 picked indexes, and navigate with the text in "send" and a code in "restrej",
 * then numig() passes the turn. In lives mode the fragment observes the "key" value a returning
 * screen stores in this back-stack entry. On "NotDone" it takes a life from the previous chooser,
 * removes a player who reaches zero and opens the win screen when one player is left. Fields
 * outlive view re-creation, so flag and flag1 keep kpravd, lives and lose from being rebuilt each
 * time the view is.
 */
package com.synotor.truthordare;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.Random;

public class PD extends Fragment {
    private String send,Name1;
    private String[] predl;
    /**
     * Gender mark of the player whose turn it is: 'M' when the entry's last character is 'M',
     * otherwise 'F'.
     */
    private char pol;
    /**
     * Decoded from the four-digit "rej" argument in onCreateView; restrej is the code sent with
     * each prompt.
     */
    private int rej,rej2,rejalco,rejp2d1,restrej;
    /**
     * Both are indexed by player slot: kpravd counts consecutive pravda picks, and lives holds
     * remaining lives in lives mode.
     */
    private int[] kpravd, lives;
    private ArrayList<String> lose;
    /**
     * History of the last 15 picked indexes, oldest at 0 and newest at 14. Starting as zeros, it
     * keeps index 0 from being picked until 15 draws have shifted the zeros out.
     */
    private int[] povtorpravda={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private int[] povtordeistvie ={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * numigrok2 is the slot that chose on the turn just passed, set by numig(); the lives observer
     * charges that slot.
     */
    int size,numigrok2,vibor;
    /**
     * Shared by the random button, the prompt draws and addname, which reads predl[rand] as the
     * current prompt.
     */
    private int rand = 0;
    int numigrok = 0;
    private int flag =0;
    private int flag1=0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
//Объявление переменных и кнопок
        View v = inflater.inflate(R.layout.pdfragment, container, false);
        TextView tv = v.findViewById(R.id.textView2);
        Button pravda = v.findViewById(R.id.pravda);
        final ImageView imageView = v.findViewById(R.id.pdimage);
        Button deystvie = v.findViewById(R.id.deistvie);
        Button stat = v.findViewById(R.id.stat);
        Button random = v.findViewById(R.id.randompd);
        // Each entry ends in two characters that removeCharAt drops, the last being 'M' or 'F'.
        String masimports [] = getArguments().getStringArray("array");
        imageView.setImageResource(R.drawable.pd);
        rej = getArguments().getInt("rej");
        // The argument packs four digits. For 3221: rej2 = 322 % 10 = 2 (lives mode), rejalco = 32
        // % 10 = 2, rejp2d1 = 1, and rej = 3 picks the prompt set.
        rej2 = rej/100%10;
        rejalco = rej/10%10;
        rejp2d1 = rej%10;
        rej = rej/1000;

        // onCreateView runs again on the same instance each time this screen is returned to, so
        // flag1 keeps the streak counts from being reset.
        if (masimports  != null && flag1==0) {
            size = masimports.length;
            kpravd = new int[size];
            Log.e("kpr", "массив создан");
            flag1=1;
        }
//Задать имя
        if(numigrok<size){
            Log.e("Перед именем","="+numigrok);
            Name1 = removeCharAt(masimports[numigrok]);
            tv.setText(Name1+getString(R.string.choose_pls));
            if (masimports[numigrok].toCharArray()[masimports[numigrok].length()-1] =='M') pol = 'M';
            else pol = 'F';
        }
        else if(numigrok<size-1){
            numigrok2=numigrok;
            numigrok++;
            Log.e("Увеличил ","В действии="+numigrok);
        }
        else if(numigrok==size-1){
            numigrok2=numigrok;
            numigrok = 0;
            Log.e("Приравнял к 0 ","В действии="+numigrok);
        }

        pravda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //не больше двух правд подряд
                if(rejp2d1==2 && kpravd[numigrok]>=2){
                    Toast.makeText(getActivity(),R.string.toast_pd1,Toast.LENGTH_SHORT).show();
                }
                else{
                    vibor=1;
                    pravda(rej,v);
                    // Counted for the chooser before numig() moves numigrok to the next player.
                    kpravd[numigrok]++;
                    numig();
                }
            }
        });
        deystvie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibor=2;
                deistvie(rej, rej2,v,masimports);
                // A deistvie pick ends the player's pravda streak.
                kpravd[numigrok]=0;
                numig();
            }
        });
        stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first size slots are read, since slots past that hold stale copies of
                // removed players.
                if (rej2 == 2) {                        //Если задавали с жизнями
                    String[] statmas = new String[size];//создаем массив статистики
                    //добавляем в элементы массива "имя жизни"
                    for (int i = 0; i < size; i++) {
                        statmas[i] = removeCharAt(masimports[i]) + lives[i];
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("statmas", statmas);
                    Navigation.findNavController(v).navigate(R.id.action_PD_to_stat2,bundle);         //Переход к статистике
                } else {
                    Toast.makeText(getActivity(), R.string.toast_pd2, Toast.LENGTH_SHORT).show();  //если жизней не было - запрет на просмотр инфо
                }
            }
        });

        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rejp2d1==2 && kpravd[numigrok]>=2){
                    Toast.makeText(getActivity(),R.string.toast_pd3,Toast.LENGTH_SHORT).show();
                }
                else{
                    Random rnd = new Random();
                    // nextInt(2) gives 0 or 1, so each branch is taken about half the time; 1 runs
                    // pravda, 0 runs deistvie.
                    rand=rnd.nextInt(2);
                    vibor = rand;
                    if(rand==1) {
                        pravda(rej,v);
                        kpravd[numigrok]++;
                       }
                    else {
                        deistvie(rej,rej2,v,masimports);
                        kpravd[numigrok]=0;
                      }

                    numig();
                    }
            }
        });

//Переход к действию и вычитание жизней
        if(rej2==2) {
            Log.e("Точка","1");
            NavController navController = NavHostFragment.findNavController(this);
            // The observer is tied to the view lifecycle, and LiveData calls it only while that
            // view is started, which happens after onCreateView has created lives below.
            navController.getCurrentBackStackEntry().getSavedStateHandle().<String>getLiveData("key").observe(
                    getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            Log.e("s=",s);
                            Log.e("num="+numigrok,"num2="+numigrok2);    //обозначение выполнено или нет действие
                            if("NotDone".equals(s)) {                           //нажал НЕ выполнено
                                // numig() has already run by the time the result arrives, so
                                // numigrok2 is the player who made the choice.
                                lives[numigrok2]--;         //вычитать жизни у того кто задавал, не кто выполнял.
                                Log.e("Номер" + numigrok2, "жизни" + lives[numigrok2]);
                                Toast.makeText(getActivity(), removeCharAt(masimports[numigrok2])+getString(R.string.toast_pd4),Toast.LENGTH_SHORT).show();
                                // With lives starting at 3, a player is removed on their third
                                // "NotDone".
                                if(lives[numigrok2]==0) {                 //если жизни потрачены то проиграл
                                    Log.e("Уже ноль", masimports[numigrok2]);
                                    lose.add(removeCharAt(masimports[numigrok2]));          //добавить в лузеры
                                    Toast.makeText(getActivity(),getString(R.string.toast_pd5)+removeCharAt(masimports[numigrok2])+getString(R.string.toast_pd6),Toast.LENGTH_SHORT).show();
                                    //удаление проигравшего
                                    System.arraycopy(lives, numigrok2 + 1, lives,
                                            numigrok2,
                                            size - 1 - numigrok2);
                                    System.arraycopy(kpravd, numigrok2 + 1, kpravd,
                                            numigrok2,
                                            size - 1 - numigrok2);
                                    // All three arrays shift the entries after the loser left by one.
                                    // Their lengths stay the same, so the last slot keeps a stale
                                    // copy, and size is the count of players still in.
                                    System.arraycopy(masimports, numigrok2 + 1, masimports,
                                            numigrok2,
                                            size - 1 - numigrok2);
                                    for(int i=0;i<masimports.length;i++){
                                        Log.e("ВЫВОД: ",masimports[i]);
                                    }
                                    // For size 4 and numigrok2 3, size becomes 3 and numigrok = 3
                                    // % 3 = 0; for numigrok2 1 it stays 1.
                                    size--;
                                    // The player who moved into the loser's slot takes the next
                                    // turn; after the last slot that is the first player.
                                    numigrok=numigrok2%size;
                                    // The last player is added to lose as well, so the "lose"
                                    // array ends with the winner, and "li" carries the winner's
                                    // remaining lives.
                                    if (size == 1) {
                                        Toast.makeText(getActivity(), getString(R.string.toast_pd7) + removeCharAt(masimports[0]) + getString(R.string.toast_pd8), Toast.LENGTH_SHORT).show();
                                        Log.e("Победа arnum2", masimports[numigrok2]);
                                        Log.e("Победа Li", lives[0] + "");
                                        lose.add(removeCharAt(masimports[0])); //кидаем в лузеры последнего
                                        Bundle bundle = new Bundle();
                                        String[] losemas = new String[lose.size()];
                                        losemas = lose.toArray(losemas);
                                        bundle.putStringArray("lose", losemas);
                                        bundle.putInt("li", (lives[0]));
                                        Navigation.findNavController(v).navigate(R.id.action_PD_to_win,bundle);         //переход к окну с победителем
                                    }
                                    Log.e("ВЫВОД: ","" + size);
                                }
                                Log.e("Дошел","ДОШЕЛ");
                            }
                        }
                    });

            //присваиваем изначально жизни
            if (flag == 0) {
                lose = new ArrayList<String>(); //лузеры
                lives = new int[size];
                for (int i = 0; i < size; i++) {
                    lives[i] = 3;
                }
                Log.e("Приравнял к 3", "жизни= " + lives[0]);
                flag = 1;
                Log.e("FLAG=", "" + flag);
            }
            Log.e("Номер3" + numigrok, "жизни" + lives[numigrok]);
        }
        return v;
    }

    private String removeCharAt(String s) {
        // Drops the last two characters, the '|' and the gender mark, so "Anna|F" becomes "Anna".
        // Strings shorter than two characters throw.
        return s.substring(0,s.length()-2);
    }

    /**
     * Picks a prompt for numigrok from the set chosen by rrej and pol, sends it with restrej, and
     * leaves the streak count and turn change to the caller.
     */
    private void pravda(int rrej, View v){
        Log.e("kpravd2","x"+kpravd[numigrok]);
        Random rnd = new Random();
        Bundle bundle = new Bundle();
        // restrej is 2 * rrej - 1 for 'M' and 2 * rrej for 'F'; rrej 3 with pol 'F' gives 6.
        // Values outside 1 to 5 leave predl and restrej as they were.
        switch(rrej){
            case 1: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.PdetskM);
                    restrej=1;
                }
                else{
                    predl=getResources().getStringArray(R.array.PdetskF);
                    restrej=2;
                }
                break;
            }
            case 2: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.PvecherM);
                    restrej=3;
                }
                else{
                    predl=getResources().getStringArray(R.array.PvecherF);
                    restrej=4;
                }
                break;
            }
            case 3: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.PpartyM);
                    restrej=5;
                }
                else{
                    predl=getResources().getStringArray(R.array.PpartyF);
                    restrej=6;
                }
                break;
            }
            case 4: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.PhardpartyM);
                    restrej=7;
                }
                else{
                    predl=getResources().getStringArray(R.array.PhardpartyF);
                    restrej=8;
                }
                break;
            }
            case 5: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.PparaM);
                    restrej=9;
                }
                else{
                    predl=getResources().getStringArray(R.array.PparaF);
                    restrej=10;
                }
                break;
            }
        }
        Log.e("povtor1",""+povtorpravda[9]);
        Log.e("rand1=","="+rand);
//рандом для вопроса и проверка на повторение
        do{
            Log.e("go","=");
            rand = rnd.nextInt(predl.length);
            Log.e("rand=","="+rand);
        }
        while (povtorpravda[0]==rand||povtorpravda[1]==rand||povtorpravda[2]==rand||povtorpravda[3]==rand||povtorpravda[4]==rand||povtorpravda[5]==rand||povtorpravda[6]==rand||
                povtorpravda[7]==rand||povtorpravda[8]==rand||povtorpravda[9]==rand||povtorpravda[10]==rand||povtorpravda[11]==rand||povtorpravda[12]==rand||povtorpravda[13]==rand
                ||povtorpravda[14]==rand);
//сохранение для проверки на повторения последних 15 вопросов
        for (int i=0;i<14;i++){
            povtorpravda[i] = povtorpravda[i+1];
        }
        povtorpravda[14] = rand;
        Log.e("povtor",""+povtorpravda[9]);
        send = Name1+ ", "+predl[rand];
        bundle.putString("send",send);
        bundle.putInt("restrej",restrej);
        // A failed navigation is only logged; the caller still counts the pick and passes the
        // turn.
        try{Navigation.findNavController(v).navigate(R.id.action_PD_to_pravda,bundle);}
        catch(Exception e) { Log.e("Не удалось","Упс"); }
        Log.e("kp0"+numigrok,"x"+kpravd[0]);
        Log.e("kp1"+numigrok,"x"+kpravd[1]);
    }

    /**
     * Same choice of set and restrej as pravda, with an optional switch to the alcohol arrays and
     * name filling for '%' and '#' prompts. rrej2 selects the destination screen.
     */
    private void deistvie(int rrej,int rrej2,View v,String[] jmena){
        Random rnd = new Random();
        Bundle bundle = new Bundle();
        switch(rrej){
            case 1: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.DdetskM);
                    restrej=1;
                }
                else{
                    predl=getResources().getStringArray(R.array.DdetskF);
                    restrej=2;
                }
                break;
            }
            case 2: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.DvecherM);
                    restrej=3;
                }
                else{
                    predl=getResources().getStringArray(R.array.DvecherF);
                    restrej=4;
                }
                break;
            }
            case 3: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.DpartyM);
                    restrej=5;
                }
                else{
                    predl=getResources().getStringArray(R.array.DpartyF);
                    restrej=6;
                }
                break;
            }
            case 4: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.DhardpartyM);
                    restrej=7;
                }
                else{
                    predl=getResources().getStringArray(R.array.DhardpartyF);
                    restrej=8;
                }
                break;
            }
            case 5: {
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.DparaM);
                    restrej=9;
                }
                else{
                    predl=getResources().getStringArray(R.array.DparaF);
                    restrej=10;
                }
                break;
            }
        }
        // rand < 4 holds for 4 of the 10 values, so about 40% of picks use the alcohol arrays;
        // restrej keeps the code of the set chosen above.
        if(rejalco==2) {                            //если выбрали с алкоголем
            rand = rnd.nextInt(10);         //рандомим от 0 до 9
            if(rand<4){                   //если рандом от 0 до 3 (40%)
                if(pol=='M'){
                    predl=getResources().getStringArray(R.array.AlcoholM);
                }
                else{
                    predl=getResources().getStringArray(R.array.AlcoholF);
                }
            }
        }

        // Uses its own history, shared by the regular and alcohol arrays.
        do{
            rand = rnd.nextInt(predl.length);
        }
        while (povtordeistvie[0]==rand||povtordeistvie[1]==rand||povtordeistvie[2]==rand||povtordeistvie[3]==rand||povtordeistvie[4]==rand||povtordeistvie[5]==rand||povtordeistvie[6]==rand||
                povtordeistvie[7]==rand||povtordeistvie[8]==rand||povtordeistvie[9]==rand||povtordeistvie[10]==rand||povtordeistvie[11]==rand||povtordeistvie[12]==rand||povtordeistvie[13]==rand
                ||povtordeistvie[14]==rand);

        for (int i=0;i<14;i++){
            povtordeistvie[i] = povtordeistvie[i+1];
        }
        povtordeistvie[14] = rand;

        // '%' asks for a male player's name and '#' for a female one.
        if(predl[rand].contains("%")||predl[rand].contains("#")){    //Указатель что надо заменить на имя
            if(kpol(jmena) ==1){                            //нету противоположных или одного имен,
                // This redraw neither checks nor updates povtordeistvie, and it needs at least one
                // prompt with no marker to end.
                do{                                         //поэтому рандомим пока не будет без имени вопрос
                    rand = rnd.nextInt(predl.length);
                    Log.e("RRand=",""+rand);
                    Log.e("RRandPREDL=",predl[rand]);
                }
                while (predl[rand].contains("%") || predl[rand].contains("#"));
                send = Name1+ ", "+predl[rand];
            }
            else{                                           //если есть кто то то добавляем имя
                send = Name1+ ", "+addname(predl[rand],jmena);
            }
        }
        else{
            send = Name1+ ", "+predl[rand];
        }
        bundle.putString("send",send);
        bundle.putInt("restrej",restrej);
        // rrej2 == 1 opens the plain result screen; any other value opens deistvie2, whose result
        // the lives observer reads.
        if(rrej2==1){
            try{Navigation.findNavController(v).navigate(R.id.action_PD_to_odeistvie,bundle);} catch(Exception e) { Log.e("Mistake","Ошибка"); }
        }
        else{
            Navigation.findNavController(v).navigate(R.id.action_PD_to_deistvie2,bundle);
        }
    }

    /**
     * Picks the marker from predl[rand], which is the same text as quest when called from
     * deistvie.
     */
    private String addname(String quest,String[] mas){           //добавление имени противоположного пола
        Random rnd1 = new Random();                                 //'%' - указатель что надо добавить М имя
        int arnum;
        String questf ;
        if(predl[rand].contains("%")){
            String[] parts = quest.split("%");
            do {
                // Picks a random player of the required gender other than numigrok, who is still
                // the choosing player because numig() runs after deistvie(). Only the first size
                // slots hold players still in.
                arnum = rnd1.nextInt(size);
            }
            while (mas[arnum].toCharArray()[mas[arnum].length()-1] !='M'||arnum==numigrok);  //пока имя отличается от пола и число не совпадает с текущим.
                                                                                    //при совпадении получилось бы что вопрос задавался себе
            Log.e("quest=",quest);
            // Splitting "Call % now" on '%' gives "Call " and " now", so the name is placed
            // between them; only the first two parts are used.
            questf = (parts[0] + removeCharAt(mas[arnum]) + parts[1]);
        }
        else{
            // '#' prompts get a female player's name in the same way.
            String[] parts = quest.split("#");
            do {
                arnum = rnd1.nextInt(size);
            }
            while (mas[arnum].toCharArray()[mas[arnum].length()-1] !='F'||arnum==numigrok); //пока имя отличается от пола и число не совпадает с текущим.
                                                                                    //при совпадении получилось бы что вопрос задавался себе
            Log.e("RAND1=",""+ arnum);
            Log.e("quest=",quest);
            questf = (parts[0] + removeCharAt(mas[arnum])+ parts[1]);
        }
        return questf;
    }

    /**
     * Returns 1 when all players still in share one gender mark, else 0. Any mark other than 'F'
     * counts as male.
     */
    private int kpol(String[] mas1){
        int M=0;
        int F=0;
        // Only the first size slots are counted, so stale copies of removed players are ignored.
        for(int i=0;i<size;i++){
            if(mas1[i].toCharArray()[mas1[i].length()-1] !='F')M++;
            else F++;
        }
        if(M==0||F==0)return 1;     //нету противоположных или одного имен
        else return 0;
    }
    /**
     * Moves the turn to the next slot, wrapping to 0 after the last one, and keeps the old slot in
     * numigrok2. With size 3 and numigrok 2, numigrok2 becomes 2 and numigrok 0. If numigrok is
     * size or more, neither branch runs.
     */
    void numig(){
        if(numigrok<size-1) {
            numigrok2 = numigrok;
            numigrok++;
            Log.e("Увеличил ", "В действии=" + numigrok);
        }
        else if(numigrok==size-1) {
            numigrok2 = numigrok;
            numigrok = 0;
        }
    }
}
