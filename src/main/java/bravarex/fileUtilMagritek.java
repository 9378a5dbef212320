/*
 * Reads spectrometer parameter text files and little-endian binary FID data into the shared
 * parameter objects and the global data arrays. get_par parses key/value lines into local
 * variables and acquisition fields of q and q_f1, then derives sweep width, offsets, reference
 * frequency and sizes, and picks processing defaults in p and p_f1 from the pulse-sequence name.
 * get_fid sets q.TD from the file size and fills gp.fid, while get_ser fills gp.ser sized from
 * q.TD and q_f1.TD, so those sizes must already be set (as get_par does) before get_ser runs.
 */
package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class fileUtilMagritek {

	/**
	 * Returns false only when the file cannot be opened or a read fails; a malformed value on one
	 * line is logged and parsing continues with the next line, because each key is handled in its
	 * own try block, so an absent token[1] or a bad number leaves that field at its previous
	 * value.
	 */
	public static boolean get_par(String file_name, global_par gp,
			data_par p, 	// processing parameters, direct dimension
			data_par q, 	// acquisition parameters, direct dimension
			data_par p_f1, 	// processing parameters, indirect dimension
			data_par q_f1) 	{ // acquisition parameters, indirect dimension
		String  inString;
	    // Splits on runs of spaces, equals signs, commas and tabs, so a line such as "nrPnts =
	    // 1024" yields token[0] "nrPnts" and token[1] "1024".
	    String  delim = "[ =,\t]+";
	    String  token[];
		int nrSteps = 0;
		double dwell_time = 0.0;
		double bandwidth = 2000.0;
		double bandwidth2 = 2000.0;
		double lowest_frequency = 0.0;
		double lowest_frequency_f1 = 0.0;
		// Zero marks that no b1Freq2 line was read; after parsing, a 2D data set with this still
		// zero takes the direct-dimension frequency instead.
		q_f1.SFO1 = 0.0;
		
		if (gp.log_on)
			Util.log_error("Opening parameter file:  " + file_name);
		BufferedReader br;
		
		try{
			br = new BufferedReader(new FileReader(file_name));
		}
		catch (Exception ex){
			Util.show_and_log("get_pars(), cannot open: " + file_name, 
					ex.getMessage());
			return false;
		}
	
		while (true){  // read parameter lines
			try{
				inString = br.readLine();
			}
			catch (IOException ex){
				ex.printStackTrace();
				Util.show_and_log("get_par), read error: " + file_name, 
						ex.getMessage());
				try{
					br.close();
				} catch (IOException ex2){
					ex2.printStackTrace();
				}
				return false;
			}
			if (inString == null)
				break;
	
			// Lines of three characters or fewer are skipped without being split.
			if (inString.length() > 3) {
				token = inString.split(delim);
	
				try {  //nrPnts - integer
					if (token[0].equalsIgnoreCase("nrPnts")) {						
						if (gp.log_on)
							Util.log_error("get_par()  nrPnts = " + token[1]);
						// Stored as twice the point count, one real and one imaginary value per
						// complex point: nrPnts 1024 gives TD 2048.
						q.TD = Integer.parseInt(token[1]) * 2;
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
				
				try {  //nrSteps - integer
					if (token[0].equalsIgnoreCase("nrSteps")) {
						if (gp.log_on)
							Util.log_error("get_par()  nrSteps = " + token[1]);
						nrSteps = Integer.parseInt(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //b1Freq - floating point number
					if (token[0].equalsIgnoreCase("b1Freq")) {
						if (gp.log_on)
							Util.log_error("getpar()  b1Freq  MHz = " + token[1]);
						q.SFO1 = Double.parseDouble(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //b1Freq2 - floating point number
					if (token[0].equalsIgnoreCase("b1Freq2")) {
						if (gp.log_on)
							Util.log_error("getpar()  b1Freq MHz = ", token[1]);
						q_f1.SFO1 = Double.parseDouble(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //dwellTime - floating point number
					if (token[0].equalsIgnoreCase("dwellTime")) {
						if (gp.log_on)
							Util.log_error("get_par()  DwellTime  usec = " + token[1]);
						// Converted from microseconds to seconds; a nonzero value later overrides
						// the bandwidth key.
						dwell_time = Double.parseDouble(token[1]) * 1e-06;
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //bandwidth - floating point number
					if (token[0].equalsIgnoreCase("bandwidth")) {
						if (gp.log_on)
							Util.log_error("get_par()  bandwidth kHz = " + token[1]);
						bandwidth = Double.parseDouble(token[1]) * 1000.0;
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //bandwidth2 - floating point number
					if (token[0].equalsIgnoreCase("bandwidth2")) {
						if (gp.log_on)
							Util.log_error("get_par()  bandwidth2 kHz = " + token[1]);
						bandwidth2 = Double.parseDouble(token[1]) * 1000.0;
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //lowestFrequency - floating point number
					if (token[0].equalsIgnoreCase("lowestFrequency")) {
						if (gp.log_on)
							Util.log_error("getpar()  lowestFrequency Hz = " + token[1]);
						lowest_frequency = Double.parseDouble(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //lowestFrequency2 - floating point number
					if (token[0].equalsIgnoreCase("lowestFrequency2")) {
						if (gp.log_on)
							Util.log_error("getpar()  lowestFrequency2 Hz = ", token[1]);
						lowest_frequency_f1 = Double.parseDouble(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
				
				try {  //nrScans - integer
					if (token[0].equalsIgnoreCase("nrScans")) {
						if (gp.log_on)
							Util.log_error("get_par()  nrScans = " + token[1]);
						q.NS = Integer.parseInt(token[1]);
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //graphTitle
					if (token[0].equalsIgnoreCase("graphTitle")) {
						if (gp.log_on)
							Util.log_error("get_par()  graphTitle = " + token[1]);
						gp.plot_title = token[1];
						gp.plot_title = gp.plot_title.replace('\"', ' ');
						gp.plot_title = gp.plot_title.trim();
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
				try {  //experiment
					if (token[0].equalsIgnoreCase("experiment")) {
						if (gp.log_on)
							Util.log_error("get_par()  experiment = " + token[1]);
						q.pulse_sequence=token[1];
						q.pulse_sequence = q.pulse_sequence.replace('\"', ' ');
						q.pulse_sequence = q.pulse_sequence.trim();
					}
				} catch (Exception ex){
					Util.show_and_log("get_par(): " + inString, ex.getMessage());
				}
	
			} // end if (inString.length() > 3)
		} //  end of while (true)  loop to read parameters
		try{
			br.close();
		} catch (IOException ex){
			ex.printStackTrace();
		}
	
		// Any nonzero nrSteps makes the data 2D, with nrSteps as the indirect-dimension size.
		if (nrSteps == 0)
			q.data_mode = SW_main.modes.MODE_1D;
		else {
			q.data_mode = SW_main.modes.MODE_2D;
	        q_f1.TD = nrSteps;
			}
		  if (q.data_mode == SW_main.modes.MODE_2D){
			  if  (q_f1.SFO1 == 0.0)   // if uninitialized
				  q_f1.SFO1 = q.SFO1;
		  }
		  
		  // Exponential line broadening of 1 Hz is the default; the sequence checks below only
		  // replace the window type and sine-bell shift for the listed names, matched ignoring
		  // case.
		  p.LB = 1.0;
		  if (q.pulse_sequence.equalsIgnoreCase("COSY")){
			  p.WDW = SW_main.windows.SINE;
			  p_f1.WDW = SW_main.windows.SINE;
			  p.ssb = 0.0;
			  p_f1.ssb = 0.0;
		  }
		  if (q.pulse_sequence.equalsIgnoreCase("HMBC")){
			  p.WDW = SW_main.windows.QSINE;
			  p_f1.WDW = SW_main.windows.QSINE;
			  p.ssb = 75.0;
			  p_f1.ssb = 75.0;
		  }
		  if (q.pulse_sequence.equalsIgnoreCase("HETCOR") || 
				  q.pulse_sequence.equalsIgnoreCase("HSQC") ||
				  q.pulse_sequence.equalsIgnoreCase("HMQC")) {
			  p.WDW = SW_main.windows.QSINE;
			  p_f1.WDW = SW_main.windows.QSINE;
			  p.ssb = 90.0;
			  p_f1.ssb = 90.0;
		  }
		  if (q.pulse_sequence.equalsIgnoreCase("JRES")){
			  p.WDW = SW_main.windows.EM;
			  p_f1.WDW = SW_main.windows.SINE;
			  p.LB = 1.0;
		  }
		  // These indirect-dimension settings are applied whether the data is 1D or 2D.
		  p_f1.MC2 = SW_main.det_modes_IND.QF;
		  p_f1.PH_mod = SW_main.phasing.MAGNITUDE;
		  p_f1.REVERSE = true;
		    
		    // set up SW in ppm and the offsets in Hz
		    if (dwell_time != 0.0)
			    bandwidth = 1.0 / dwell_time;
		    // With dwellTime 100 µs the bandwidth becomes 1/1e-4 = 10000 Hz, and at SFO1 = 43.0
		    // MHz the sweep width is 10000/43 ≈ 232.6 ppm.
		    q.SW = bandwidth / q.SFO1;  // converted to ppm
		    // offset minus half the bandwidth equals lowest_frequency plus half the bandwidth, the
		    // centre of the spectrum in Hz; dividing by 1e6 turns it into MHz for SF. With
		    // lowest_frequency -5000 and bandwidth 10000, offset is 5000 and SF equals SFO1.
		    q.offset = lowest_frequency + bandwidth;
		    q.SF = q.SFO1 - ((q.offset - (bandwidth / 2.0)) / 1000000.0);
		    q.SI = q.TD;
		    if (q.data_mode == SW_main.modes.MODE_2D){
			    q_f1.SW = bandwidth2 / q_f1.SFO1;
			    q_f1.offset = lowest_frequency_f1 + bandwidth2;
			    q_f1.SF = q_f1.SFO1 - ((q_f1.offset - (bandwidth2 / 2.0)) / 1000000.0);
			    q_f1.TD = nrSteps;
			    // Both dimensions' processing sizes are set to twice their acquired sizes, but
			    // only for 2D; a 1D p.SI keeps its earlier value.
			    p_f1.SI = q_f1.TD * 2;
			    q_f1.SI = p_f1.SI;
			    p.SI = q.TD * 2;
		    }
		    return true;
		} // end of get par()
/*	--------------------------------------------------------------
	  get_fid() reads 1D data in Magritek format (little endian floats);
	    the imaginary points are stored with inverted sign
	 -------------------------------------------------------------- */

	public static int get_fid(String file_name, 
			data_par q, global_par gp) {
		int i,j;
		int bytes_read = 0;  // number of bytes read from fid file
	    FileInputStream fs;

	  File file = new File(file_name);
	  try{
		  fs = new FileInputStream(file);
	  } catch (IOException ex){
		    Util.show_and_log("get_fid(): cannot open: " + file_name, ex.getMessage());
		    return -1;
	  }
	  // Each data point takes 6 bytes after the 32-byte header: 2 in the integer block and 4 as a
	  // float. A 12320-byte file gives TD (12320-32)/6 = 2048.
	  int fileSize = (int) file.length();
	  q.TD = (fileSize - 32)/6;

	  try {
		  // The previous contents of gp.fid are replaced; if allocation fails the method returns
		  // -2 and gp.fid is left unchanged.
		  gp.fid = new double[q.TD];
	  } catch (Exception ex){
		  try {
			  fs.close();
		  }catch (IOException ex2){
			  ex2.printStackTrace();
		  }
		    Util.show_and_log("get_fid(): " + "cannot allocate space for fid " + file_name, 
		    		ex.getMessage());
			return -2;
	  }
	  //  now read in data
	  byte b[] = new byte[(int) file.length()];
	  try{
		  // The whole file is read into memory in one call before decoding.
		  fs.read(b);
	  } catch (IOException ex){
		  ex.printStackTrace();
		  try {
			  fs.close();
		  } catch (IOException ex2){
			  ex2.printStackTrace();
		  }
		  return -3;
	  }
	  ByteBuffer bb = ByteBuffer.wrap(b);

	  bb.order(ByteOrder.LITTLE_ENDIAN);

	  // TD/2 + 8 ints are 2*TD + 32 bytes; for TD 2048 that is 1032 ints, 4128 bytes, leaving
	  // exactly 2048 floats.
	  for (j=0; j < (q.TD / 2) + 8; j++){
		  bb.getInt();  // skip the 32-byte header and the leading integer block
	  }

	  //  read in the real FID data as an array of doubles

	  try{
		  // If the buffer runs out before TD floats are read, the method returns -4 with gp.fid
		  // partly filled.
		  for (i = 0; i < q.TD; i++){
			  gp.fid[i] = bb.getFloat();
			  bytes_read+=4;
		  }
	  } catch (Exception ex){
		  ex.printStackTrace();
		  try {
		  fs.close();
		  }catch (IOException ex2){
			  ex2.printStackTrace();
		  }
		  return -4;
	  }
	  // Odd indices hold the imaginary parts, so their sign is flipped back.
	  for (i=1; i< q.TD; i+=2){
		  gp.fid[i] = -gp.fid[i];
	  }
	  try {
	  fs.close();
	  } catch (IOException ex){
		  ex.printStackTrace();
	  }
	  // Equals 4 * TD on success; negative values -1 to -4 report open, allocation, read and
	  // decode failures.
	  return bytes_read;
	} // end of method getFid()

//	------------------------------------------------------------------
	 //  get_ser() reads a 2D data file collected as a series of FIDs;
	  //  real and imaginary points alternate within each row;
	  //  the imaginary points are stored with inverted sign
	 //------------------------------------------------------------------
	
	public static int get_ser(String ser_file_name, data_par q, 
			data_par q_f1, global_par gp) {
		FileInputStream fs;
		int rw, cl;   // row and col indices

		int bytes_read = 0;  // number of bytes read from ser file
	    
		File file = new File(ser_file_name);
		try{
			fs = new FileInputStream(file);
		} catch (IOException ex){
		    Util.show_and_log("get_fid(): cannot open: " + ser_file_name, 
		    		ex.getMessage());
		    return -1;
		}
		
		try {
			// Rows come from the indirect size and columns from the direct size, so both TD values
			// must be set first; they are not derived from the file length here.
			gp.ser = new double[q_f1.TD][q.TD];
		} catch (Exception ex){
			try {
				fs.close();
			} catch (IOException ex2){
				ex2.printStackTrace();
			}
			Util.show_and_log("get_ser(): " + "cannot allocate space for ser " + ser_file_name, 
					ex.getMessage());
			return -2;
		}
	
		byte b[] = new byte[(int) file.length()];
		try{
			fs.read(b);
		} catch (IOException ex){
			ex.printStackTrace();
			try {
				fs.close();
			} catch (IOException ex2){
				ex2.printStackTrace();
			}
			return -3;
		}
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// Unlike get_fid, only the 32-byte header is skipped before the row data.
		for (rw=0; rw < 8; rw++){
			bb.getInt();  // skip the 32-byte block header
		}
		try {
			// Columns are filled in pairs up to q.TD-1, so an odd q.TD leaves the last column at
			// zero. Running out of data returns -4 with the rows read so far kept in gp.ser.
			for (rw=0; rw < q_f1.TD; rw++)
				for (cl=0; cl < q.TD-1; cl += 2){
	//	Real part - Cosine data
					gp.ser[rw][cl] = bb.getFloat();
	//	Imaginary part - Sine data have different sign
					gp.ser[rw][cl + 1] = -bb.getFloat();
					// Each pair adds 8 bytes, so a complete read returns q_f1.TD * q.TD * 4 when
					// q.TD is even.
					bytes_read+=8;
				}  // end of reading rows and cols of the file
		} catch (Exception ex){
			try {
				fs.close();
			} catch (IOException ex2){
				ex2.printStackTrace();
			}
			return -4;
		}
		
		try{
			fs.close();
		} catch (IOException ex){
			ex.printStackTrace();
		}
		return bytes_read;
	} // end get_ser
}
