package com.elleren.dashboard.motion;

/**
 * Spring-damper that eases a displayed value toward a target, clamped to [min, max]. Call update()
 * once per frame.
 */
public class DampedMotion {
	private final float stiffness;
	private final float damping;

	private float minValue;

	private float maxValue;

	private float target = 0;

	private float value = 0;

	private double velocity = 0;

	private long lastTimeMillis;

	private double elapsedSeconds = 0;

	private float minDelta = 100000;

	private static final String TAG = DampedMotion.class.getName();

	/**
	 * Instantiate a new DampedMotion object. Must supply the damping coefficient.
	 * @param damping
	 */
	private DampedMotion(float damping) {
		this.stiffness = 50f;
		this.damping = damping;
		this.lastTimeMillis = 0;
	}

	public DampedMotion(float min, float max) {
		// Damping 2*sqrt(50), about 14.14, is critical damping for stiffness 50 and unit mass, so
		// the value settles without oscillating.
		this((float)(Math.sqrt(50.0) * 2.0));
		this.minValue = min;
		this.maxValue = max;
	}

	public final void setTarget(float newTarget) {
		this.target = newTarget;
	}

	public final float update() {
		final long now = System.currentTimeMillis();
		this.elapsedSeconds = (System.currentTimeMillis() - this.lastTimeMillis) / 1000.0;

		this.lastTimeMillis = now;

		/**
		 * Track the smallest non-zero difference seen between target and value
		 */
		final float delta = this.target - this.value;
		final float absDelta = Math.abs(delta);
		if ( (absDelta > 0) && ! (absDelta >= this.minDelta) ) {
			this.minDelta = absDelta;
		}

		final float springForce = delta * this.stiffness;
		final double damperForce = -this.velocity * this.damping;
		// With unit mass, delta 10, velocity 0 and 0.1 s elapsed, acceleration is 500, velocity
		// becomes 50 and the value moves 5.
		final double acceleration = springForce + damperForce;
		// Velocity is updated before it is used for the position step.
		this.velocity += acceleration * this.elapsedSeconds;
		final double velocityDeltaInValue = this.velocity * this.elapsedSeconds;

		// If this step would carry the value across the target, it snaps to the target instead of
		// overshooting.
		if ((this.target > this.value) != ((this.target > (float) (this.value + velocityDeltaInValue)))) {
			// Collision with target and velocity too high, so set to target and reset velocity
			this.value = this.target;
			this.velocity = 0;
		} else {
			this.value = (float) ( this.value + velocityDeltaInValue );
		}

		// Bounds are applied after the target snap, so a target outside [min, max] settles on the
		// nearer bound.
		if (this.value > this.maxValue) {
			// Collision with max allowed value, so set to max value and reset velocity
			this.value = this.maxValue;
			this.velocity = 0;
		}

		if (this.value < this.minValue) {
			// Collision with min allowed value, so set to min value and reset velocity
			this.value = this.minValue;
			this.velocity = 0;
		}

		return this.value;
	}
}
