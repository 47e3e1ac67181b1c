/*
 * Empty subclass, so CommonFeature's static flags can also be read as Feature fields.
 */
package com.samsung.android.sps.client.ui.card.ccr;

public class Feature extends CommonFeature {

}
