package bravarex;

/** The last eight data sets opened, newest first. */
public class RecentFiles {
	public String[] file_path = new String[8];
	public String[] seq_name = new String[8];
	public String[] short_text = new String[8];
}
