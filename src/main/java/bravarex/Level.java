package bravarex;

/** One contour level: its value and colour. */
public class Level implements Cloneable {
	public int red;
	public int green;
	public int blue;
	public double value;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
