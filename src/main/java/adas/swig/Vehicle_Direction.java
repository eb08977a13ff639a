/*
 * Defines seven direction constants whose int codes are read from native getters while the class
 * initializes, so the native library must be loaded first or the first use of this class fails
 * with UnsatisfiedLinkError. DetectorOutput converts between these constants and ints with
 * swigValue() and swigToEnum.
 */
package adas.swig;

public final class Vehicle_Direction {
  public final static Vehicle_Direction VDirection_Unkown = new Vehicle_Direction("VDirection_Unkown", swig_adasJNI.VDirection_Unkown_get());
  public final static Vehicle_Direction VDirection_Forward = new Vehicle_Direction("VDirection_Forward", swig_adasJNI.VDirection_Forward_get());
  public final static Vehicle_Direction VDirection_Backward = new Vehicle_Direction("VDirection_Backward", swig_adasJNI.VDirection_Backward_get());
  public final static Vehicle_Direction VDirection_TurnLeft = new Vehicle_Direction("VDirection_TurnLeft", swig_adasJNI.VDirection_TurnLeft_get());
  public final static Vehicle_Direction VDirection_TurnRight = new Vehicle_Direction("VDirection_TurnRight", swig_adasJNI.VDirection_TurnRight_get());
  public final static Vehicle_Direction VDirection_SuddenTurnLeft = new Vehicle_Direction("VDirection_SuddenTurnLeft", swig_adasJNI.VDirection_SuddenTurnLeft_get());
  public final static Vehicle_Direction VDirection_SuddenTurnRight = new Vehicle_Direction("VDirection_SuddenTurnRight", swig_adasJNI.VDirection_SuddenTurnRight_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Vehicle_Direction swigToEnum(int swigValue) {
    // The indexed check succeeds only when a native code equals that constant's position in
    // swigValues. Otherwise the loop scans every constant, and if two share a code, the earlier
    // one in the array wins.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Vehicle_Direction.class + " with value " + swigValue);
  }

  private Vehicle_Direction(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Besides storing the given code, this sets swigNext one past it, which affects only constants
   * later built with the name-only constructor.
   */
  private Vehicle_Direction(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Vehicle_Direction(String swigName, Vehicle_Direction swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants so each element already exists; this order fixes the indices the
   * fast path in swigToEnum checks.
   */
  private static Vehicle_Direction[] swigValues = { VDirection_Unkown, VDirection_Forward, VDirection_Backward, VDirection_TurnLeft, VDirection_TurnRight, VDirection_SuddenTurnLeft, VDirection_SuddenTurnRight };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
