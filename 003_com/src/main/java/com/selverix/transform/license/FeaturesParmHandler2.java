package com.selverix.transform.license;

//============================================================================

public class FeaturesParmHandler2 extends FeaturesParmHandler {

}
