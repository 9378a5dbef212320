package bravarex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small synthetic data sets written into temporary folders. A signal at offset f (Hz from the
 * carrier O1) is exp(+i 2 pi f t) exp(-t/t2); the program must show it at O1 + f Hz from the
 * 0 ppm reference (BF1), that is at (O1 + f) / BF1 ppm.
 */
public class TestData {
	public static final double BF1 = 400.0, O1 = 2000.0;

	/** Writes expno/fid and expno/acqus of a Bruker 1D data set and returns the fid path. */
	public static String writeBruker1D(File sample, int expno, int td, double swh, double[] f, double[] amp, double t2)
			throws IOException {
		File dir = new File(sample, Integer.toString(expno));
		dir.mkdirs();
		writeAcqus(new File(dir, "acqus"), td, swh, "zg30");
		int[] fid = new int[td];
		for (int k = 0; k < td / 2; k++) {
			double t = k / swh, re = 0, im = 0;
			for (int s = 0; s < f.length; s++) {
				double d = amp[s] * Math.exp(-t / t2);
				re += d * Math.cos(2 * Math.PI * f[s] * t);
				im += d * Math.sin(2 * Math.PI * f[s] * t);
			}
			fid[2 * k] = (int) Math.round(re);
			fid[2 * k + 1] = (int) Math.round(im);
		}
		File out = new File(dir, "fid");
		writeInts(out, fid);
		return out.getAbsolutePath();
	}

	static void writeAcqus(File file, int td, double swh, String pulprog) throws IOException {
		try (PrintWriter pw = new PrintWriter(file)) {
			pw.println("##TITLE= Parameter file");
			pw.println("##JCAMPDX= 5.0");
			pw.println("##$TD= " + td);
			pw.println("##$SW_h= " + swh);
			pw.println("##$SW= " + swh / (BF1 + O1 * 1e-6));
			pw.println("##$SFO1= " + (BF1 + O1 * 1e-6));
			pw.println("##$BF1= " + BF1);
			pw.println("##$O1= " + O1);
			pw.println("##$NS= 8");
			pw.println("##$PULPROG= <" + pulprog + ">");
			pw.println("##$NUC1= <1H>");
			pw.println("##$BYTORDA= 0");
			pw.println("##$DTYPA= 0");
			pw.println("##$AQ_mod= 3");
			pw.println("##$DIGMOD= 0");
			pw.println("##$DECIM= 1");
			pw.println("##$DSPFVS= 20");
			pw.println("##$GRPDLY= 0");
			pw.println("##END=");
		}
	}

	/** Little-endian 32-bit integers, the Bruker layout with BYTORDA 0 and DTYPA 0. */
	static void writeInts(File file, int[] data) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(4 * data.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : data) b.putInt(v);
		try (FileOutputStream os = new FileOutputStream(file)) { os.write(b.array()); }
	}

	/**
	 * Writes expno/ser, acqus and acqu2s of a Bruker 2D data set with one cross peak at offsets
	 * f2, f1 (Hz from the carriers; the F1 carrier is O1 too) in States mode (FnMODE 4: two FIDs,
	 * cosine then sine modulated, per increment) or QF (FnMODE 1: one FID per increment), and
	 * returns the ser path. Rows are padded to 256 values (1024 bytes) as on the spectrometer.
	 */
	public static String writeBruker2D(File sample, int expno, int td2, double swh2, int td1, double swh1,
			double f2, double f1, int fnmode) throws IOException {
		File dir = new File(sample, Integer.toString(expno));
		dir.mkdirs();
		writeAcqus(new File(dir, "acqus"), td2, swh2, "cosygpqf");
		try (PrintWriter pw = new PrintWriter(new File(dir, "acqu2s"))) {
			pw.println("##$TD= " + td1);
			pw.println("##$SW_h= " + swh1);
			pw.println("##$SW= " + swh1 / (BF1 + O1 * 1e-6));
			pw.println("##$SFO1= " + (BF1 + O1 * 1e-6));
			pw.println("##$BF1= " + BF1);
			pw.println("##$FnMODE= " + fnmode);
			pw.println("##END=");
		}
		int row = ((td2 + 255) / 256) * 256;
		int[] ser = new int[row * td1];
		for (int r = 0; r < td1; r++) {
			int inc = fnmode == 1 ? r : r / 2;
			double t1 = inc / swh1;
			double m = (fnmode == 1 || r % 2 == 0) ? Math.cos(2 * Math.PI * f1 * t1) : Math.sin(2 * Math.PI * f1 * t1);
			for (int k = 0; k < td2 / 2; k++) {
				double t = k / swh2, d = 1e6 * m * Math.exp(-t / 0.1);
				ser[r * row + 2 * k] = (int) Math.round(d * Math.cos(2 * Math.PI * f2 * t));
				ser[r * row + 2 * k + 1] = (int) Math.round(d * Math.sin(2 * Math.PI * f2 * t));
			}
		}
		File out = new File(dir, "ser");
		writeInts(out, ser);
		return out.getAbsolutePath();
	}
}
