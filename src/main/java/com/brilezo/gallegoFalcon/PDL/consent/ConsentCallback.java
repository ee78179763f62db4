/*
 * Receives the notice that a ConsentManager consent flow has ended.
 */
package com.brilezo.gallegoFalcon.PDL.consent;

public interface ConsentCallback {
	public void onFinished();
}
