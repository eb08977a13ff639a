/*
 * Defines three slope constants whose int codes, 0 to 2, are what DetectorOutput passes to and
 * reads from native code; swigToEnum maps a code back to its constant.
 */
package adas.swig;

public final class SlopeType {
  public final static SlopeType Slope_None = new SlopeType("Slope_None");
  public final static SlopeType Slope_Up = new SlopeType("Slope_Up");
  public final static SlopeType Slope_Down = new SlopeType("Slope_Down");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static SlopeType swigToEnum(int swigValue) {
    // The fast path assumes a code equals its index, so 1 gives swigValues[1], Slope_Up; otherwise
    // a linear scan runs, and an unmatched code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + SlopeType.class + " with value " + swigValue);
  }

  private SlopeType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private SlopeType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private SlopeType(String swigName, SlopeType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must come after the constants, which are built first in order while swigNext is still 0,
   * giving Slope_None 0, Slope_Up 1 and Slope_Down 2.
   */
  private static SlopeType[] swigValues = { Slope_None, Slope_Up, Slope_Down };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
