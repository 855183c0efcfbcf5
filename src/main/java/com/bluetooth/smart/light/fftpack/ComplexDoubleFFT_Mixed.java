package com.bluetooth.smart.light.fftpack;

/**
 * Mixed-radix complex FFT over interleaved re, im arrays. The wavetable holds cos and sin of
 * 2 * pi * k / n for k = 0..n-1; each length is split by its smallest factor.
 */
public class ComplexDoubleFFT_Mixed {

	protected void initWavetable(int n, double[] wavetable) {
		for (int k = 0; k < n; k++) {
			double angle = 2 * Math.PI * k / n;
			wavetable[2 * k] = Math.cos(angle);
			wavetable[2 * k + 1] = Math.sin(angle);
		}
	}

	/**
	 * X[k] = sum of c[j] * exp(-2 * pi * i * j * k / n), in place.
	 */
	protected void forwardTransform(int n, double[] c, double[] wavetable) {
		transform(n, c, wavetable, -1);
	}

	/**
	 * Unnormalized inverse: sum of c[j] * exp(+2 * pi * i * j * k / n), in place.
	 */
	protected void backwardTransform(int n, double[] c, double[] wavetable) {
		transform(n, c, wavetable, 1);
	}

	private void transform(int n, double[] c, double[] wavetable, int sign) {
		double[] out = new double[2 * n];
		transform(c, 0, 1, n, 1, wavetable, sign, out, 0);
		System.arraycopy(out, 0, c, 0, 2 * n);
	}

	/**
	 * Transforms the length points of c that start at point offset, step points apart, into
	 * out[outOffset..]. The twiddle exp(sign * 2 * pi * i * j / length) is wavetable entry
	 * j * stride (mod n), where n = length * stride.
	 */
	private void transform(double[] c, int offset, int step, int length, int stride,
			double[] wavetable, int sign, double[] out, int outOffset) {
		if (length == 1) {
			out[outOffset] = c[2 * offset];
			out[outOffset + 1] = c[2 * offset + 1];
			return;
		}
		int p = 2;
		while (length % p != 0) {
			p++;
		}
		int m = length / p;
		// Sub-transform r (points offset + r * step, every p-th) lands in block r of out.
		for (int r = 0; r < p; r++) {
			transform(c, offset + r * step, step * p, m, stride * p, wavetable, sign, out, outOffset + 2 * r * m);
		}
		int n = length * stride;
		double[] sum = new double[2 * length];
		for (int k = 0; k < m; k++) {
			for (int q = 0; q < p; q++) {
				int index = k + q * m;
				double re = 0, im = 0;
				for (int r = 0; r < p; r++) {
					int t = (int) (((long) r * index * stride) % n);
					double wr = wavetable[2 * t];
					double wi = sign * wavetable[2 * t + 1];
					double yr = out[outOffset + 2 * (r * m + k)];
					double yi = out[outOffset + 2 * (r * m + k) + 1];
					re += wr * yr - wi * yi;
					im += wr * yi + wi * yr;
				}
				sum[2 * index] = re;
				sum[2 * index + 1] = im;
			}
		}
		System.arraycopy(sum, 0, out, outOffset, 2 * length);
	}
}
