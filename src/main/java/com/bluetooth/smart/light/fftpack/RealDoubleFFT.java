package com.bluetooth.smart.light.fftpack;

/**
 * Forward FFT of n real values, in place, in FFTPACK's order: x[0] is the sum, then the real and
 * imaginary parts of X[1], X[2], ..., and for an even n the real part of X[n/2] last.
 */
public class RealDoubleFFT {
	private int length;
	private ComplexDoubleFFT complexFFT;

	public RealDoubleFFT(int length) {
		this.length = length;
		complexFFT = new ComplexDoubleFFT(length);
	}

	public void ft(double[] x) {
		if (x.length != length)
			throw new IllegalArgumentException("The length of data can not match that of the wavetable");
		double[] c = new double[2 * length];
		for (int i = 0; i < length; i++) {
			c[2 * i] = x[i];
		}
		complexFFT.ft(c);
		x[0] = c[0];
		for (int k = 1; 2 * k - 1 < length; k++) {
			x[2 * k - 1] = c[2 * k];
			if (2 * k < length) {
				x[2 * k] = c[2 * k + 1];
			}
		}
	}
}
