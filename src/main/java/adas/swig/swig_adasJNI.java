/*
 * Declares the static native entry points this package relies on: constant-code getters for motion
 * and direction, a setter and getter for each DetectorOutput field, allocation and release of that
 * struct, and process_step, adas_jni_init and adas_jni_exit. Each call throws UnsatisfiedLinkError
 * unless a library supplying it is loaded first.
 */
package adas.swig;

public class swig_adasJNI {
  /**
   * Each is read once during Vehicle_Motion class initialization to fix its constant codes.
   */
  public final static native int VMotion_Unknown_get();
  public final static native int VMotion_Shutdown_get();
  public final static native int VMotion_Stop_get();
  public final static native int VMotion_RUN_get();
  public final static native int VMotion_Acc_get();
  public final static native int VMotion_Brake_get();
  public final static native int VMotion_QuickAcc_get();
  public final static native int VMotion_SuddenBrake_get();
  public final static native int VMotion_Bump_get();
  public final static native int VMotion_SuddenBump_get();
  /**
   * JNI binds by package, class and method name, so renaming any method here, or this class,
   * breaks linkage to the native symbols.
   */
  public final static native int VDirection_Unkown_get();
  public final static native int VDirection_Forward_get();
  public final static native int VDirection_Backward_get();
  public final static native int VDirection_TurnLeft_get();
  public final static native int VDirection_TurnRight_get();
  public final static native int VDirection_SuddenTurnLeft_get();
  public final static native int VDirection_SuddenTurnRight_get();
  /**
   * Each field accessor takes the struct address plus the wrapper; passing the wrapper keeps it
   * reachable during the call, so its finalizer cannot free the struct midway.
   */
  public final static native void DetectorOutput_motion_set(long jarg1, DetectorOutput jarg1_, int jarg2);
  public final static native int DetectorOutput_motion_get(long jarg1, DetectorOutput jarg1_);
  public final static native void DetectorOutput_slope_set(long jarg1, DetectorOutput jarg1_, int jarg2);
  public final static native int DetectorOutput_slope_get(long jarg1, DetectorOutput jarg1_);
  public final static native void DetectorOutput_keepTime_set(long jarg1, DetectorOutput jarg1_, int jarg2);
  public final static native int DetectorOutput_keepTime_get(long jarg1, DetectorOutput jarg1_);
  public final static native void DetectorOutput_direction_set(long jarg1, DetectorOutput jarg1_, int jarg2);
  public final static native int DetectorOutput_direction_get(long jarg1, DetectorOutput jarg1_);
  public final static native void DetectorOutput_turnAngle_set(long jarg1, DetectorOutput jarg1_, double jarg2);
  public final static native double DetectorOutput_turnAngle_get(long jarg1, DetectorOutput jarg1_);
  public final static native void DetectorOutput_safeWhenTurn_set(long jarg1, DetectorOutput jarg1_, int jarg2);
  public final static native int DetectorOutput_safeWhenTurn_get(long jarg1, DetectorOutput jarg1_);
  /**
   * Returns the address of a newly allocated struct, which the DetectorOutput no-argument
   * constructor wraps with ownership.
   */
  public final static native long new_DetectorOutput();
  /**
   * DetectorOutput.delete calls this at most once for each address it owns.
   */
  public final static native void delete_DetectorOutput(long jarg1);
  public final static native long process_step(double[] jarg1, double[] jarg2, double[] jarg3, double[] jarg4);
  public final static native int adas_jni_init();
  public final static native int adas_jni_exit();
}
