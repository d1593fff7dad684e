package com.garnovex.coordtransform;

/** Vertical balancing parameters; the system carries them through unchanged. */
public class VerticalBalanceParameter extends ParamBlock {
  public VerticalBalanceParameter() {
    super(new southCoordtransformJNI.Rec(8));
  }

  protected VerticalBalanceParameter(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
