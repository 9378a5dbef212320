/*
 * Saves and restores startup settings, display colours and the recent-file list in java.util.prefs
 * under the user-root node "bravarex", reading and writing the shared SW_main.gp and
 * SW_main.file_obj. Every get and put sits in its own try block, so a failure is reported through
 * Util and the remaining settings are still processed. Colours are stored as three decimal
 * components separated by two spaces. Recent-file entries are stored as three fields joined by
 * ';'. When reading, missing keys fall back to built-in defaults.
 */
package bravarex;

import java.io.File;
import java.util.prefs.Preferences;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/*
 * This class provides utilities for application startup settings
 * which are held in the user preferences store
 * 
 * getPrefs() reads current values
 * setPrefs() writes current values
 * 
 */

public class PreferenceUtil{
	
	
	/**
	 * Writes to the "bravarex" node under the user root. A null folder is skipped, so its
	 * previously stored value stays. Each put has its own try, so one failure does not stop the
	 * rest.
	 */
	public static void setPrefs() {
		Preferences userPref = Preferences.userRoot().node("bravarex");
		
		if(SW_main.gp.default_folder != null) {
			try {
				userPref.put("default_folder", SW_main.gp.default_folder);
			} catch (Exception ex) {
				Util.show_and_log("setPrefs(): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		if(SW_main.gp.scratch_folder != null) {
			try {
				userPref.put("scratch_folder", SW_main.gp.scratch_folder);
			} catch (Exception ex) {
				Util.show_and_log("setPrefs(): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		if(SW_main.gp.module_folder != null) {
			try {
				userPref.put("module_folder", SW_main.gp.module_folder);
			} catch (Exception ex) {
				Util.show_and_log("setPrefs(): " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		try {
			userPref.putBoolean("auto_load", SW_main.gp.auto_load);
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.putBoolean("auto_save", SW_main.gp.auto_save);
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		// The font size is stored as an int and read back by getPrefs with its own default.
		try {
			userPref.putInt("display_font_size", SW_main.gp.displayFontSize);
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Writes each colour as "R  G  B" with two spaces, for example a red of 255, green of 255 and
	 * blue of 0 gives "255  255  0". A null colour fails only inside its own try, so the other
	 * colours are still written.
	 */
	public static void setColours() {
		Preferences userPref = Preferences.userRoot().node("bravarex");
		
		try {
			userPref.put("back_colour", String.format("%d  %d  %d", 
					SW_main.gp.back_colour.getRed(), SW_main.gp.back_colour.getGreen(), SW_main.gp.back_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.put("spect_colour", String.format("%d  %d  %d", 
					SW_main.gp.spect_colour.getRed(), SW_main.gp.spect_colour.getGreen(), SW_main.gp.spect_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.put("sim_colour", String.format("%d  %d  %d", 
					SW_main.gp.sim_colour.getRed(), SW_main.gp.sim_colour.getGreen(), SW_main.gp.sim_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.put("axis_colour", String.format("%d  %d  %d", 
					SW_main.gp.axis_colour.getRed(), SW_main.gp.axis_colour.getGreen(), SW_main.gp.axis_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.put("integ_colour", String.format("%d  %d  %d", 
					SW_main.gp.integ_colour.getRed(), SW_main.gp.integ_colour.getGreen(), SW_main.gp.integ_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		try {
			userPref.put("cursor_colour", String.format("%d  %d  %d", 
					SW_main.gp.cursor_colour.getRed(), SW_main.gp.cursor_colour.getGreen(), SW_main.gp.cursor_colour.getBlue()));
		} catch (Exception ex) {
			Util.show_and_log("setPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	
	public static void getPrefs() {		
		Preferences userPref = Preferences.userRoot().node("bravarex");		
		
		try {			
			// With no stored value the default folder becomes the user's home directory.
			SW_main.gp.default_folder = userPref.get("default_folder", System.getProperty("user.home"));
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		
		String str = null;
		String defaultScratchFolder;
		String temp, delim;
		
		// The scratch default depends on the OS: a fixed folder on Windows, the home directory
		// elsewhere.
		if(SW_main.currentOS == SW_main.osTypes.WINDOWS) {
			defaultScratchFolder = "C:/Temp";
		} else {
			defaultScratchFolder = System.getProperty("user.home");
		}
		
		try {			
			str = userPref.get("scratch_folder", defaultScratchFolder);
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		
		// The stored or default scratch path is applied only if it exists on disk; otherwise
		// gp.scratch_folder keeps its previous value.
		if(str != null) {
			File file = new File(str);
			if(file.exists()) {
				SW_main.gp.scratch_folder = str;
			}
		}
		
		// The module folder default also depends on the OS, and it is taken as returned without
		// any existence check.
		if(SW_main.currentOS == SW_main.osTypes.WINDOWS) {
			str = "C:/Program Files (X86)/BravaRexJ";
		} else {
			str = System.getProperty("user.home");
		}
		try {			
			SW_main.gp.module_folder = userPref.get("module_folder", str);
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}

		try {			
			// Both auto flags default to true when the keys are absent.
			SW_main.gp.auto_load = userPref.getBoolean("auto_load", true);
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}		
		try {			
			SW_main.gp.auto_save = userPref.getBoolean("auto_save", true);
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + ex.getMessage());
			ex.printStackTrace();
		}
		temp = "";
		// The delimiter matches runs of spaces, so "0  0  0" and "0 0 0" both split into three
		// tokens; the trim first removes edge spaces that would otherwise yield an empty first
		// token.
		delim = "[ ]+";
		String[] tokens;
		try {
			temp = userPref.get("back_colour", "0  0  0");
			temp = temp.trim();
			tokens = temp.split(delim);
			// Only exactly three tokens replace the colour; other counts keep the previous colour.
			// A non-numeric token throws NumberFormatException, and an out-of-range component
			// makes the Color constructor throw; both are caught and leave the colour unchanged.
			if(tokens.length == 3) {
				SW_main.gp.back_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}
		try {
			temp = userPref.get("spect_colour", "255  255  0");
			temp = temp.trim();
			tokens = temp.split(delim);
			if(tokens.length == 3) {
				SW_main.gp.spect_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}		
		try {
			temp = userPref.get("sim_colour", "0  0  255");
			temp = temp.trim();
			tokens = temp.split(delim);
			if(tokens.length == 3) {
				SW_main.gp.sim_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}		
		try {
			temp = userPref.get("axis_colour", "0  255  255");
			temp = temp.trim();
			tokens = temp.split(delim);
			if(tokens.length == 3) {
				SW_main.gp.axis_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}		
		try {
			temp = userPref.get("integ_colour", "255  255  255");
			temp = temp.trim();
			tokens = temp.split(delim);
			if(tokens.length == 3) {
				SW_main.gp.integ_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}
		try {
			temp = userPref.get("cursor_colour", "0  255  0");
			temp = temp.trim();
			tokens = temp.split(delim);
			if(tokens.length == 3) {
				SW_main.gp.cursor_colour = new Color(Display.getCurrent(), Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));				
			}
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): " + temp, ex.getMessage());
			ex.printStackTrace();
		}		
		
		try {
			// When no size is stored, -1 is returned as the value.
			SW_main.gp.displayFontSize = userPref.getInt("display_font_size", -1);
		} catch (Exception ex) {
			Util.show_and_log("getPrefs(): ", ex.getMessage());
			ex.printStackTrace();
		}	
		
	}
	
	public static void setMru() {
		Preferences userPref = Preferences.userRoot().node("bravarex");		
	
		// An empty slot is stored as "", which getMru skips, so it comes back empty.
		for(int i = 0; i < 8; i++) {
			try {
				// An entry is stored as "path;seq;text", for example "/a/b.dat;seq1;note". If a
				// put fails the loop stops, so later slots keep their earlier stored values.
				userPref.put(String.format("mru%d", i), SW_main.file_obj.file_path[i] == null ? "" :
						SW_main.file_obj.file_path[i] + ";" + SW_main.file_obj.seq_name[i] + ";" + SW_main.file_obj.short_text[i]);
			} catch (Exception ex) {
				Util.log_error("setMru(): " + ex.getMessage());
				ex.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * Restores up to eight recent-file slots from keys "mru0" to "mru7", reading the entries
	 * written by setMru.
	 */
	public static void getMru() {
		Preferences userPref = Preferences.userRoot().node("bravarex");		
		String temp, delim;
		String[] token;
		
		// The delimiter matches runs of ';' and split drops trailing empty strings, so "a;;c" and
		// "a;b;" both yield two tokens and that slot is skipped.
		delim = "[;]+";	
		for(int i = 0; i < 8; i++) {
			try {
				temp = userPref.get(String.format("mru%d", i), "");
			} catch (Exception ex) {
				Util.show_and_log("getPrefs(): " + ex.getMessage());
				ex.printStackTrace();
				// A read failure stops the loop, leaving this slot and all later slots as they
				// were.
				return;
			}
			token = temp.split(delim);
			// Only an entry with exactly three fields fills the slot; empty or malformed entries
			// leave the file_obj arrays unchanged at that index.
			if(token.length == 3) {
				try {
					SW_main.file_obj.file_path[i] = token[0];
					SW_main.file_obj.seq_name[i] = token[1]; 
					SW_main.file_obj.short_text[i] = token[2];
				} catch (Exception ex) {
					ex.printStackTrace();
					Util.show_and_log("getMru(): " + temp, ex.getMessage());
				}
			}
		}
	}

}
