/*
 * Holds one multiplet's shift, multiplicity, count and label plus a fixed-size j array, with the
 * multiplicity taken from the nested enum.
 */
package bravarex;

public class MultipletInfo implements Cloneable {
	
	public double shift;
	public multiplicity mult;
	public double[] j;
	public double count;
	public String label;
	    

public static enum multiplicity {SINGLET, DOUBLET, TRIPLET, QUARTET,
	                                                         PENTET, HEXTET, SEPTET,
	                                                         OCTET, DOUBLE_DOUBLET, DOUBLE_DOUBLE_DOUBLET,
	                                                         DOUBLE_DOUBLE_DOUBLE_DOUBLET, DOUBLE_TRIPLET,
	                                                         DOUBLE_DOUBLE_TRIPLET, DOUBLE_QUARTET,
	                                                         DOUBLE_DOUBLE_QUARTET, TRIPLE_DOUBLET,
	                                                         QUARTET_DOUBLET, MULTIPLET, UNKNOWN}

    
    
    public MultipletInfo (double _shift, multiplicity _mult, double _count, String _label) {
    	shift = _shift;
    	mult = _mult;
    	count = _count;
    	label = _label;
    	// j always starts as ten zeros, since the constructor takes no values for it; entries can
    	// only be set through the public field.
    	j = new double[10];
		}
    
    public void dispose () { 
		
	}

    @Override
    protected Object clone() throws CloneNotSupportedException  {
        // Object.clone copies fields shallowly, so a clone shares the same j array with the
        // original, and changing an entry through one is seen by the other.
        return super.clone();
      }

	
	

}
