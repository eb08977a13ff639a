/*
 * Defines ten motion constants with codes taken from native getters at class initialization, so
 * loading this class calls into the native library. DetectorOutput's setMotion sends swigValue()
 * down, and getMotion maps the returned code back through swigToEnum.
 */
package adas.swig;

public final class Vehicle_Motion {
  public final static Vehicle_Motion VMotion_Unknown = new Vehicle_Motion("VMotion_Unknown", swig_adasJNI.VMotion_Unknown_get());
  public final static Vehicle_Motion VMotion_Shutdown = new Vehicle_Motion("VMotion_Shutdown", swig_adasJNI.VMotion_Shutdown_get());
  public final static Vehicle_Motion VMotion_Stop = new Vehicle_Motion("VMotion_Stop", swig_adasJNI.VMotion_Stop_get());
  public final static Vehicle_Motion VMotion_RUN = new Vehicle_Motion("VMotion_RUN", swig_adasJNI.VMotion_RUN_get());
  public final static Vehicle_Motion VMotion_Acc = new Vehicle_Motion("VMotion_Acc", swig_adasJNI.VMotion_Acc_get());
  public final static Vehicle_Motion VMotion_Brake = new Vehicle_Motion("VMotion_Brake", swig_adasJNI.VMotion_Brake_get());
  public final static Vehicle_Motion VMotion_QuickAcc = new Vehicle_Motion("VMotion_QuickAcc", swig_adasJNI.VMotion_QuickAcc_get());
  public final static Vehicle_Motion VMotion_SuddenBrake = new Vehicle_Motion("VMotion_SuddenBrake", swig_adasJNI.VMotion_SuddenBrake_get());
  public final static Vehicle_Motion VMotion_Bump = new Vehicle_Motion("VMotion_Bump", swig_adasJNI.VMotion_Bump_get());
  public final static Vehicle_Motion VMotion_SuddenBump = new Vehicle_Motion("VMotion_SuddenBump", swig_adasJNI.VMotion_SuddenBump_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static Vehicle_Motion swigToEnum(int swigValue) {
    // For example, if native code gives VMotion_Stop the code 2, swigValues[2].swigValue == 2
    // holds and it returns at once. A code no constant carries fails this check and the scan, then
    // throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Vehicle_Motion.class + " with value " + swigValue);
  }

  /**
   * Takes the next sequential code from swigNext, which is 0 before any constant is built and is
   * moved by each constructor.
   */
  private Vehicle_Motion(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private Vehicle_Motion(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies the code of an existing constant, so two distinct objects share one native code.
   */
  private Vehicle_Motion(String swigName, Vehicle_Motion swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Array order fixes which index the fast lookup checks for each constant; for example,
   * VMotion_RUN sits at index 3.
   */
  private static Vehicle_Motion[] swigValues = { VMotion_Unknown, VMotion_Shutdown, VMotion_Stop, VMotion_RUN, VMotion_Acc, VMotion_Brake, VMotion_QuickAcc, VMotion_SuddenBrake, VMotion_Bump, VMotion_SuddenBump };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
