package simulation;

/** One spin of the spin system: its type, shift (Hz), spin quantum number, species and label. */
public class ShiftInfo {
	public String type = "";
	public double freq;
	public int spin = 1;
	public String species = "";
	public String label = "";
	public boolean iterate;
}
