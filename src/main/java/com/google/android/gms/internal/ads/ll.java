/*
 * Turns ad callbacks into events for the wi listener: l and q send ri codes 4 and 5, and r sends a
 * reward, wrapped in a Cr along with the two strings captured from the jr signals.
 */
package com.google.android.gms.internal.ads;

public final class ll implements V9 {

    public final wi h;
    public final String j;
    public final String k;
    public final Wc i;

    public ll(final wi adListener, final jr askSignals) {
	this.h = adListener;
	this.i = askSignals.l;
	this.j = askSignals.j;
	this.k = askSignals.k;
    }

    @Override
    public final void l() {
	final ri event = new ri(4);
	this.h.m1(event);
    }

    @Override
    public final void q() {
	final ri event = new ri(5);
	this.h.m1(event);
    }

    @Override
    public final void r(Wc adapterResponseInfo) {
	// A Wc captured from the signals at construction overrides the one passed in; with neither,
	// the reward has an empty type and an amount of 1.
	if (this.i != null) {
	    adapterResponseInfo = this.i;
	}

	String rewardType = "";
	int amount = 1;
	if (adapterResponseInfo != null) {
	    rewardType = adapterResponseInfo.h;
	    amount = adapterResponseInfo.i;
	}

	final Nc rewardItem = new Nc(rewardType, amount);
	this.h.m1(
		new Cr(rewardItem, this.j, this.k, 13, false));
    }

}
