/*
 * Runs forward (ft) and backward (bt) complex FFTs of one fixed length through the mixed-radix
 * routines it inherits, using a wavetable built once in the constructor for that length. Each call
 * transforms in place. The Complex1D form copies x and y into a buffer laid out as re0, im0, re1,
 * im1 and copies the result back; the double[] form takes such an interleaved array of 2*length
 * values directly.
 */
package com.bluetooth.smart.light.fftpack;

public class ComplexDoubleFFT extends ComplexDoubleFFT_Mixed {
	private double[] wavetable;
	private int length;
	public double norm_factor;

	public ComplexDoubleFFT(int length) {
		this.length = length;
		norm_factor = length;
		// The table holds 4*length+15 doubles, so 47 for length 8. initWavetable fills it for this
		// one length, so every later call must pass data of that length.
		if (wavetable == null || wavetable.length != 4 * this.length + 15)
			wavetable = new double[4 * this.length + 15];
		initWavetable(this.length, wavetable);
	}

	public void bt(Complex1D data) {
		// Only x is checked against length; a y shorter than length makes the copy loop throw
		// ArrayIndexOutOfBoundsException.
		if (data.x.length != length)
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		double[] real = new double[2 * length];

		// Interleave real and imaginary parts
		for (int i = 0; i < length; i++) {
			real[2 * i] = data.x[i];
			real[2 * i + 1] = data.y[i];
		}
		backwardTransform(length, real, wavetable);
		// Writes the transformed values back, so the caller's x and y arrays are overwritten.
		for (int i = 0; i < length; i++) {
			data.x[i] = real[2 * i];
			data.y[i] = real[2 * i + 1];
		}

	}

	public void bt(double[] real) {
		if (real.length != 2 * length)
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		backwardTransform(length, real, wavetable);
	}

	public void ft(Complex1D data) {
		if (data.x.length != length)
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		double[] real = new double[2 * length];

		// Interleave real and imaginary parts
		for (int i = 0; i < length; i++) {
			real[2 * i] = data.x[i];
			real[2 * i + 1] = data.y[i];
		}
		forwardTransform(length, real, wavetable);
		for (int i = 0; i < length; i++) {
			data.x[i] = real[2 * i];
			data.y[i] = real[2 * i + 1];
		}
	}

	public void ft(double[] real) {
		if (real.length != 2 * length)
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		forwardTransform(length, real, wavetable);
	}

}
