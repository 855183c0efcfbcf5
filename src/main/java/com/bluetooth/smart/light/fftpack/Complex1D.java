package com.bluetooth.smart.light.fftpack;

/**
 * 1D complex array used by complex FFT transforms
 */

public class Complex1D {
	/**
	 * x[i] and y[i] together hold complex element i.
	 */
	public double x[];  // Real parts
	public double y[];  // Imaginary parts
}
