/*
 * Loads a spin-system description from a text file into a SimPar and then, when sp.calc_mode is 0
 * or 1, reads the same file a second time for extra keyed parameters. The first pass is a
 * line-by-line state machine. Blank lines move it through five sections in order: options, title,
 * shifts, couplings and iteration parameters. Shifts are stored first; couplings and parameters
 * refer back to them by 1-based number or by label through label_to_index. read is the entry point
 * and uses is_digit and label_to_index; it returns 1 on success, -1 on an open or conversion
 * failure and -2 on a read failure.
 */
package simulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

/**
 * Holds no instance state; all work happens in the static read method, which writes into the
 * SimPar, global_par and data_par passed to it.
 */
public class ReadSpins {

    /**
     * Section ids in file order; read advances between sections with status_flag++, so these
     * values must stay consecutive and in this order.
     */
    private static int OPTIONS = 0;
    private static int TITLE = 1;
    private static int SHIFTS =2;
    private static int COUPLINGS = 3;
    private static int PARAMETERS = 4;

    /**
     * Fills sp in place, so on a -1 or -2 return sp keeps whatever was parsed before the failure;
     * gp.plot_title may also be changed.
     */
    public static int read(String fileName, global_par gp, SimPar sp, data_par q){
        String instring;
        String title;
        int i,j;
        int error = 1;

        char ch[];

        String[] token;
        String tempstring;
        String delim = "[=\t ]+";
        String delim2 = "[,]+";

        if(gp.log_on)
            Util.log_error("Opening spin_system file:  "+fileName);
        tempstring = "";
        String species = "";
        int species_spin = 1;
        BufferedReader br;
        try{br = new BufferedReader(new FileReader(fileName));} /* opens spin system file */
        catch(Exception ex){
            Util.show_and_log("ReadSpins.read(), cannot open: " + fileName, ex.getMessage());
            return -1;
        }

        i = 0;

        /* init. sp.shifts */

        for(i = 0; i < sp.n_shifts; i++ )
        {
            // Clears the first sp.n_shifts entries, and the scalar couplings among them, using the
            // count left by any earlier read; the count is then reset to zero and rebuilt from the
            // shift lines.
            sp.shifts[i].type = "";
            sp.shifts[i].freq = 0.0;
            sp.shifts[i].spin = 1;
            sp.shifts[i].species = "";
            sp.shifts[i].label = "";
            sp.shifts[i].iterate = false;
            for(j = 0; j < sp.n_shifts; j++ )
            {
                sp.j_coupling.value[i][j] = 0.0;
                sp.j_coupling.iterate[i][j] = false;
            }
        }
        /* init. user program parameters */

        i = 0;
        int status_flag;
        // Parsing always starts in the options section, so the file must open with option lines or
        // a blank line.
        status_flag = OPTIONS;
        sp.n_shifts = 0;
        SS_util.init_sim(12,sp);


        // Each pass handles one line: it first checks for a section change, then hands the line to
        // whichever section is now current; a line of spaces is not blank here because only length
        // zero counts.
        while(true){ // repeat_1

            try{
                instring = br.readLine();
            }/* read from opened file */
            catch(IOException e){
                e.printStackTrace();
                Util.show_and_log("ReadSpins.read(), read error: " + fileName, e.getMessage());
                try{
                    br.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
                return -2;
            }

            if (instring == null) break;
            token = instring.trim().split(delim);
            // A blank line advances every section except shifts, and i restarts at 0 for the new
            // section; for example, options then blank goes to title, and title then blank goes to
            // shifts.
            if ( instring.length() == 0 ){
                if(status_flag != SHIFTS){
                    status_flag++;
                    i = 0;
                }
            }
            // Inside shifts, only a second blank line right after another (the previous line, held
            // in tempstring, also empty) moves on to couplings, so single blank lines may separate
            // groups of shifts.
            if(instring.length() == 0 && tempstring.length() == 0){
                if(status_flag == SHIFTS){
                    status_flag = COUPLINGS;
                    i = 0;
                }
            }

            // From here on tempstring is the current unmodified line, so the later
            // tempstring.length() test means "this line is not blank". The sections below skip a
            // line whose first token is empty, such as one of spaces only.
            tempstring = instring; /* copy string */
            if(status_flag == OPTIONS){
                if(gp.log_on)
                    Util.log_error("   Reading Option: " + instring);
                // Turning '#' into a space lets a commented-out option such as "#optimize = yes"
                // still be read.
                instring = instring.replace('#',' ');
                instring = instring.trim();
                token = instring.split(delim);
                // Needs exactly two tokens, e.g. "iterations = 50" splits on '=' and whitespace
                // into ["iterations","50"]; unknown keys are skipped, and any value other than
                // "yes" turns a yes/no option off.
                if ( token[0].length() != 0 && token.length==2){
                    try{
                        if( token[0].equals("optimize") )
                        {
                            if ( token[1].equals("yes") )
                                sp.optmiz = 1;
                            else
                                sp.optmiz = 0;
                        }
                        else if( token[0].equals("autoassign") )
                        {
                            if ( token[1].equals("yes") )
                                sp.autasn = 1;
                            else
                                sp.autasn = 0;
                        }
                        else if( token[0].equals("autoignore") )
                        {
                            if ( token[1].equals("yes") )
                                sp.autdel = 1;
                            else
                                sp.autdel = 0;
                        }
                        else if( token[0].equals("linewidth") )
                            sp.group_linewidth = Double.parseDouble(token[1]);
                        else if( token[0].equals("iterations") )
                            sp.itrlim = Integer.parseInt(token[1]);
                        else if( token[0].equals("rmslimit") )
                            sp.rmslim = Double.parseDouble(token[1]);
                        else if( token[0].equals("assignrms") )
                            sp.asnrms = Double.parseDouble(token[1]);
                        else if( token[0].equals("assignlimit") )
                            sp.asnlim = Double.parseDouble(token[1]);
                        else if( token[0].equals("ignorelimit") )
                            sp.ignlim = Double.parseDouble(token[1]);
                        else if( token[0].equals("rangefraction") )
                            sp.rngfra = Double.parseDouble(token[1]);
                        else if( token[0].equals("assignmod") )
                            sp.asnmod = Integer.parseInt(token[1]);
                    }catch(Exception ex){
                        // One bad number stops the whole read with -1 instead of skipping the
                        // line.
                        Util.show_and_log("conversion error spin system file", ex.getMessage() );
                        try{
                            br.close();
                        }catch(IOException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                }
            }
            /* read title */
            if( status_flag == TITLE ){
                if(gp.log_on)
                    Util.log_error("   Reading Title " + instring );
                // Every line in this section overwrites the title, including the blank line that
                // opened the section, so the last line before the next blank is kept.
                title = instring;
                // The plot title is replaced only when gp.data_array is null.
                if( gp.data_array == null )
                    gp.plot_title = title;
            }

            /* read sp.shifts */

            if(status_flag == SHIFTS && token.length > 0 && token[0].length() != 0 ){
                if(gp.log_on)
                    Util.log_error("   Reading Shifts: " + instring );
                ch = token[0].toCharArray();
                // A species line such as "species H spin 1" sets the species and spin given to
                // every later shift until the next species line.
                if( token[0].equals("species") ){
                    if( token.length > 1)
                        species = token[1];
                    // When a third token is present but is not "spin", the spin resets to 1; a
                    // line with only a species name keeps the previous spin.
                    if( token.length > 2 ){
                        if( token[2].equals("spin") ){
                            try{
                                species_spin = Integer.parseInt(token[3]);
                            }catch (Exception ex){
                                Util.show_and_log("conversion error: spin system file:" + token[3], ex.getMessage() );
                                try{
                                    br.close();
                                }catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return -1;
                            }
                        }
                        else
                            species_spin = 1;
                    }
                }else
                if( is_digit(ch[0]) && tempstring.length() != 0 ){
                    sp.shifts[i].type = token[0];
                    try{
                        if ( sp.shift_unit == SW_main.units.PPM) {
                            // For example, 2.0 ppm with q.SFO1 = 400.0 gives 800.0 Hz.
                            sp.shifts[i].freq = Double.parseDouble(token[1]) * q.SFO1; /* convert ppm to Hz */
                        }
                        else{
                            sp.shifts[i].freq = Double.parseDouble(token[1]);
                        }

                    }catch(Exception ex){
                        Util.log_error("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                    sp.shifts[i].species = species;
                    sp.shifts[i].spin = species_spin;
                    // The optional label is what the j(...), d(...) and v(...) forms later match
                    // against.
                    if( token.length > 3 && token[2].equals("name"))
                        sp.shifts[i].label = token[3];
                    // i and sp.n_shifts advance together, so the shift count equals the number of
                    // shift lines read.
                    i++;
                    sp.n_shifts++;
                }
            }

            /* read coupling constants*/
            if( status_flag == COUPLINGS && token.length > 0 && token[0].length() != 0 ){
                if(gp.log_on)
                    Util.log_error("   Reading Couplings: " + instring );
                ch = token[0].toCharArray();
                // The numeric form uses the first two characters as 1-based shift numbers, so "12
                // 7.5" sets value[0][1] to 7.5; this form can only reach shifts 1 to 9.
                if(is_digit(ch[0])){
                    try{
                        i = Integer.parseInt(String.valueOf(ch[0]));
                        j = Integer.parseInt(String.valueOf(ch[1]));
                        sp.j_coupling.value[i-1][j-1] = Double.parseDouble(token[1]) ;
                    }catch(Exception ex){
                        Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                        return -1;
                    }
                }else
                if (ch[0]=='j' && ch[1]=='(' )
                {
                    ch[0] = ' ';
                    ch[1] = ' ';
                    ch[token[0].length()-1] = ' ';

                    String temp_str = token[0].replace('j',' '); /* get rid of j(...) */
                    temp_str = temp_str.replace('(',' ');
                    temp_str = temp_str.replace(')',' ');
                    temp_str = temp_str.trim();

                    String[] j_tokens;
                    j_tokens = temp_str.split(delim2);

                    // Labels resolve only against shifts already read; an unmatched label gives
                    // index 0, the first shift.
                    i = label_to_index(j_tokens[0], sp);
                    j = label_to_index(j_tokens[1], sp);

                    try{
                        sp.j_coupling.value[i][j] = Double.parseDouble(token[1]);
                    }catch(Exception ex){
                        Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                        return -1;
                    }
                }
                else if (ch[0]=='d' && ch[1]=='(' ) {
                    ch[0] = ' ';
                    ch[1] = ' ';
                    ch[token[0].length()-1] = ' ';

                    String temp_str = token[0].replace('d',' '); /* get rid of d(...) */
                    temp_str = temp_str.replace('(',' ');
                    temp_str = temp_str.replace(')',' ');
                    temp_str = temp_str.trim();

                    String[] d_tokens;
                    d_tokens = temp_str.split(delim2);

                    // Sorting the pair puts every dipolar value in the upper triangle, so d(Hb,Ha)
                    // and d(Ha,Hb) write the same cell.
                    i = label_to_index(d_tokens[0], sp);
                    j = label_to_index(d_tokens[1], sp);
                    if( i > j ){ /* smaller index first */
                        int temp = i;
                        i = j;
                        j = temp;
                    }
                    try{
                        sp.d_coupling.value[i][j] = Double.parseDouble(token[1]);
                    }catch(Exception ex){
                        Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                        return -1;
                    }
                }
            }

            // Reached after a single blank line ends the couplings; each line here marks one shift
            // or coupling to be varied and carries no value.
            if( status_flag == PARAMETERS && token.length > 0 && token[0].length() != 0 ) {
                if (gp.log_on)
                    Util.log_error("   Reading Parameters: " + instring);
                ch = token[0].toCharArray();
                // A single digit such as "2" flags shift 2 (index 1) for iteration.
                if (is_digit(ch[0]) && token[0].length() == 1){
                    try{
                        i = Integer.parseInt(token[0]) - 1;
                    }catch (Exception ex) {
                        Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                    sp.shifts[i].iterate = true;
                }else if (is_digit(ch[0]) && token[0].length() == 2) {
                    try{
                        i = Integer.parseInt(String.valueOf(ch[0])) - 1;
                        j = Integer.parseInt(String.valueOf(ch[1])) - 1;
                    }catch (Exception ex) {
                        Util.show_and_log("conversion error: spin system file: " + fileName, ex.getMessage());
                        try{
                            br.close();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                    sp.j_coupling.iterate[i][j] = true;
                }else if (ch[0] == 'v' && ch[1] == '(') {
                    ch[0] = ' ';
                    ch[1] = ' ';
                    ch[token[0].length() - 1] = ' ';

                    String temp_str = token[0].replace('v', ' ');
                    temp_str = temp_str.replace('(', ' ');
                    temp_str = temp_str.replace(')', ' ');
                    temp_str = temp_str.trim();

                    String index1 = temp_str;

                    i = label_to_index(index1, sp);

                    sp.shifts[i].iterate = true;
                }
                else if (ch[0] == 'j' && ch[1] == '(' ){
                    ch[0] = ' ';
                    ch[1] = ' ';
                    ch[token[0].length()-1] = ' ';

                    String temp_str = token[0].replace('j',' '); /* get rid of j(...) */
                    temp_str = temp_str.replace('(',' ');
                    temp_str = temp_str.replace(')',' ');
                    temp_str = temp_str.trim();

                    String[] j_tokens;
                    j_tokens = temp_str.split(delim2);

                    i = label_to_index(j_tokens[0], sp);
                    j = label_to_index(j_tokens[1], sp);

                    sp.j_coupling.iterate[i][j] = true;
                }
                else if (ch[0]=='d' && ch[1]=='(' )
                {
                    ch[0] = ' ';
                    ch[1] = ' ';
                    ch[token[0].length()-1] = ' ';

                    String temp_str = token[0].replace('d',' '); /* get rid of d(...) */
                    temp_str = temp_str.replace('(',' ');
                    temp_str = temp_str.replace(')',' ');
                    temp_str = temp_str.trim();

                    String[] d_tokens;
                    d_tokens = temp_str.split(delim2);

                    i = label_to_index(d_tokens[0], sp);
                    j = label_to_index(d_tokens[1], sp);
                    if( i > j ){ /* smaller index first */
                        int temp = i;
                        i = j;
                        j = temp;
                    }
                    sp.d_coupling.iterate[i][j] = true;
                }
            }
        } /* end_repeat_1 */

        /* read DNMR parameters from param file */

        try{
            // The first pass is finished; the second pass below reopens the file from the start
            // rather than rewinding the same reader.
            br.close();
        }catch(IOException ex){
            ex.printStackTrace();
        }
        // Only calculation modes 0 and 1 read these keyed parameters; any other mode returns after
        // the first pass.
        if( sp.calc_mode==1 || sp.calc_mode==0){
            try{
                br = new BufferedReader( new FileReader(fileName) );
            }catch(Exception ex){
                Util.show_and_log("ReadSpins.read(), cannot open: " + fileName, ex.getMessage());
                return -1;
            }
            while(true){
                try{
                    instring = br.readLine(); /* read from opened file */
                }
                catch(IOException ex){
                    ex.printStackTrace();
                    Util.show_and_log("ReadSpins.read(), read error: " + fileName, ex.getMessage());
                    try{
                        br.close();
                    }catch(IOException e) {
                        e.printStackTrace();
                    }
                    return -2;
                }

                if(gp.log_on)
                    Util.log_error("   Reading DNMR parameters: " + instring);

                if (instring == null)break;
                // Lines of three characters or fewer cannot hold a key and value and are skipped.
                if(instring.length() > 3){
                    try{
                        // Keys follow the "##$NAME= value" pattern, e.g. "##$T2= 0.5" splits into
                        // ["##$T2","0.5"]; lines with no known key change nothing.
                        token = instring.split(delim);
                        if(token[0].equals("##$RC[1][2]")) sp.rc[1][2] = Double.parseDouble(token[1]);
                        if(token[0].equals("##$RC[1][3]")) sp.rc[1][3] = Double.parseDouble(token[1]);
                        if(token[0].equals("##$RC[2][3]")) sp.rc[2][3] = Double.parseDouble(token[1]);
                        if(token[0].equals("##$T2")) sp.t2 = Double.parseDouble(token[1]);
                        // Only the value 1 sets sp.mu; any other integer clears it.
                        if(token[0].equals("##$MU")){
                            int k = Integer.parseInt(token[1]);
                            if(k == 1)
                                sp.mu = true;
                            else
                                sp.mu = false;
                        }
                        if(token[0].equals("##$NCONFIG")) sp.nconfig = Integer.parseInt(token[1]);

                        // Expects five integers after the key, stored at ie[2][1] to ie[2][5];
                        // slot 0 of each row is not written.
                        if(token[0].equals("##$PVEC2")){
                            sp.ie[2][1] = Integer.parseInt(token[1]);
                            sp.ie[2][2] = Integer.parseInt(token[2]);
                            sp.ie[2][3] = Integer.parseInt(token[3]);
                            sp.ie[2][4] = Integer.parseInt(token[4]);
                            sp.ie[2][5] = Integer.parseInt(token[5]);
                        }

                        if(token[0].equals("##$PVEC3")){
                            sp.ie[3][1] = Integer.parseInt(token[1]);
                            sp.ie[3][2] = Integer.parseInt(token[2]);
                            sp.ie[3][3] = Integer.parseInt(token[3]);
                            sp.ie[3][4] = Integer.parseInt(token[4]);
                            sp.ie[3][5] = Integer.parseInt(token[5]);
                        }
                        if(token[0].equals("##$POP[1]")) sp.pop[1] = Double.parseDouble(token[1]);
                        if(token[0].equals("##$POP[2]")) sp.pop[2] = Double.parseDouble(token[1]);
                        if(token[0].equals("##$POP[3]")) sp.pop[3] = Double.parseDouble(token[1]);

                        if(token[0].equals("##$LWIDTH")) sp.linewidth = Double.parseDouble(token[1]);
                    }catch(Exception ex){
                        // Unlike the first pass, a bad line here is only reported and reading goes
                        // on, so earlier and later keys still take effect.
                        Util.show_and_log("Exception parsing DNMR parameters, instring = " + instring, ex.getMessage() );
                    }
                }
            }// endwhile
            try{
                br.close();
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }

        // error is never changed, so every path that reaches here returns 1.
        return error;
    }

    /**
     * Returns true when Double.parseDouble accepts the whole string, e.g. "1e3" gives true and
     * "abc" gives false.
     */
    private static boolean is_float(String s){
        try{
            double d = Double.parseDouble(s);
            return true;
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * True when the character alone parses as an integer, which covers '0' to '9'; a lone sign
     * such as '-' fails and gives false.
     */
    private static boolean is_digit(char c){
        try{
            Integer i = Integer.parseInt(Character.toString(c));
            return true;
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * Searches the first sp.n_shifts entries in order; the first match wins when labels repeat,
     * and no match returns 0, the index of the first shift.
     */
    private static int label_to_index(String label_string, SimPar sp){

    /* returns a sp.shifts[] index for the label */
        int index = 0;
        int i;

        for(i = 0; i < sp.n_shifts; i++){
            if(label_string.equals(sp.shifts[i].label)){
                index = i;
                break;
            }
        }
        return( index );
    }
}
