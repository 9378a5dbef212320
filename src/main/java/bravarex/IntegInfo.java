package bravarex;

/** One integral region: limits (Hz and points), value, scaled value, bias, slope and label. */
public class IntegInfo implements Cloneable {
	public double start;
	public double end;
	public double start_f1;
	public double end_f1;
	public int point1;
	public int point2;
	public int point1_f1;
	public int point2_f1;
	public double value;
	public double scaled;
	public double bias;
	public double slope;
	public String label = "";

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
