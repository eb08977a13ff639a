/*
 * Static entry points into the native detector; each passes its arguments to swig_adasJNI and
 * returns the native result, either unchanged or wrapped.
 */
package adas.swig;

/**
 * SWIG module class over swig_adasJNI.
 */
public class swig_adas {

  /**
   * One detector step: accelerometer, linear acceleration, gyro (deg/s) and
   * gps {std, std, longitude, latitude, speed, valid}; the result is a new struct that the
   * returned wrapper owns.
   */
  public static DetectorOutput process_step(double[] acc, double[] linear_acc, double[] gyro, double[] gps) {
    long cPtr = swig_adasJNI.process_step(acc, linear_acc, gyro, gps);
    // A zero pointer from native code maps to null; true makes the wrapper responsible for freeing
    // the struct.
    return (cPtr == 0) ? null : new DetectorOutput(cPtr, true);
  }

  public static int adas_jni_init() {
    return swig_adasJNI.adas_jni_init();
  }

  public static int adas_jni_exit() {
    return swig_adasJNI.adas_jni_exit();
  }
}
