/*
 * Holds two independent linear mappings, each from an input range onto an output range, plus an
 * enabled flag. Every field starts at zero and is filled through setters. interpolate uses the
 * first set of four values and interpolateSecond uses the second set. Neither mapping clamps, so
 * values outside the input range extrapolate past the outputs. The enabled flag is stored and
 * returned but is not consulted by either method.
 */
package com.fendatia.tax.calculations;

public final class BandInterpolator {

	private float inputMin;
	private float inputMax;
	private float outputLow;
	private float outputHigh;
	
	private float secondInputMin;
	private float secondInputMax;
	private float secondOutputLow;
	private float secondOutputHigh;

	private boolean enabled;
	
	public float getInputMax() {
		return inputMax;
	}
	
	/**
	 * Maps the value linearly. With inputs 0 to 100 and outputs 10 to 30, a value of 25 gives a
	 * relative position of 0.25 and a result of 10 + 0.25 × 20 = 15. Equal input bounds make the
	 * division by zero yield infinity or NaN.
	 */
	public float interpolate(float value) {
		float inputRange = inputMax - inputMin;
		float relInput = (value - inputMin) / inputRange;
		float outputRange = outputHigh - outputLow;		
		return outputLow + (relInput * outputRange);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getInputMin() {
		return inputMin;
	}
	
	/**
	 * Same formula as interpolate, applied to the second input and output ranges.
	 */
	public float interpolateSecond(float value) {
		float inputRange = secondInputMax - secondInputMin;
		float relInput = (value - secondInputMin) / inputRange;
		float outputRange = secondOutputHigh - secondOutputLow;		
		return secondOutputLow + (relInput * outputRange);
	}

	public float getSecondOutputHigh() {
		return secondOutputHigh;
	}

	public float getSecondOutputLow() {
		return secondOutputLow;
	}

	public void setInputMax(float inputMax) {
		this.inputMax = inputMax;
	}

	public void setInputMin(float inputMin) {
		this.inputMin = inputMin;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setOutputHigh(float outputHigh) {
		this.outputHigh = outputHigh;
	}

	public void setOutputLow(float outputLow) {
		this.outputLow = outputLow;
	}

	public void setSecondInputMax(float secondInputMax) {
		this.secondInputMax = secondInputMax;
	}

	public void setSecondOutputHigh(float secondOutputHigh) {
		this.secondOutputHigh = secondOutputHigh;
	}

	public void setSecondOutputLow(float secondOutputLow) {
		this.secondOutputLow = secondOutputLow;
	}

	public void setSecondInputMin(float secondInputMin) {
		this.secondInputMin = secondInputMin;
	}

}
