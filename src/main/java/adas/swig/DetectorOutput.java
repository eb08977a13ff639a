/*
 * Wraps a native DetectorOutput struct whose address is held in swigCPtr, exposing its motion,
 * slope, keepTime, direction, turnAngle and safeWhenTurn fields. Each getter and setter forwards
 * to a swig_adasJNI native call. Enum fields cross as ints via swigValue() and swigToEnum. The
 * public constructor allocates the struct and owns it, and delete() frees it once, with finalize
 * as a fallback.
 */
package adas.swig;

public class DetectorOutput {
  private transient long swigCPtr;
  /**
   * True only while this wrapper must free the native struct; a wrapper built with cMemoryOwn
   * false never frees it.
   */
  protected transient boolean swigCMemOwn;

  protected DetectorOutput(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets package classes pass a wrapper's native address to native calls; null maps to address 0.
   */
  protected static long getCPtr(DetectorOutput obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clearing swigCMemOwn before the native free and then zeroing swigCPtr turns repeat calls,
   * including a later finalize, into no-ops; synchronized stops two threads freeing the same
   * struct.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        swig_adasJNI.delete_DetectorOutput(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMotion(Vehicle_Motion value) {
    // A null value throws NullPointerException here, before any native call.
    swig_adasJNI.DetectorOutput_motion_set(swigCPtr, this, value.swigValue());
  }

  public Vehicle_Motion getMotion() {
    return Vehicle_Motion.swigToEnum(swig_adasJNI.DetectorOutput_motion_get(swigCPtr, this));
  }

  /**
   * Returns the raw native code unmapped, so unlike getMotion it cannot throw
   * IllegalArgumentException for a code no constant carries.
   */
  public int getMotionState() {
    return swig_adasJNI.DetectorOutput_motion_get(swigCPtr, this);
  }

  public void setSlope(SlopeType value) {
    swig_adasJNI.DetectorOutput_slope_set(swigCPtr, this, value.swigValue());
  }

  public SlopeType getSlope() {
    return SlopeType.swigToEnum(swig_adasJNI.DetectorOutput_slope_get(swigCPtr, this));
  }

  public void setKeepTime(int value) {
    swig_adasJNI.DetectorOutput_keepTime_set(swigCPtr, this, value);
  }

  public int getKeepTime() {
    return swig_adasJNI.DetectorOutput_keepTime_get(swigCPtr, this);
  }

  public void setDirection(Vehicle_Direction value) {
    swig_adasJNI.DetectorOutput_direction_set(swigCPtr, this, value.swigValue());
  }

  public Vehicle_Direction getDirection() {
    return Vehicle_Direction.swigToEnum(swig_adasJNI.DetectorOutput_direction_get(swigCPtr, this));
  }

  public int getDirectionState() {
    return swig_adasJNI.DetectorOutput_direction_get(swigCPtr, this);
  }

  public void setTurnAngle(double value) {
    swig_adasJNI.DetectorOutput_turnAngle_set(swigCPtr, this, value);
  }

  public double getTurnAngle() {
    return swig_adasJNI.DetectorOutput_turnAngle_get(swigCPtr, this);
  }

  public void setSafeWhenTurn(int value) {
    swig_adasJNI.DetectorOutput_safeWhenTurn_set(swigCPtr, this, value);
  }

  public int getSafeWhenTurn() {
    return swig_adasJNI.DetectorOutput_safeWhenTurn_get(swigCPtr, this);
  }

  public DetectorOutput() {
    this(swig_adasJNI.new_DetectorOutput(), true);
  }

}
