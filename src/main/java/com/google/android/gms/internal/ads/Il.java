/*
 * Builds one of five ad objects on each call to d, chosen by the kind code fixed at construction,
 * and feeds each object inputs pulled from the three eE providers b, c and d. Kind 2 goes through
 * a, which pairs those inputs with the shared ee.a value. Kind 3 chooses between a
 * provider-supplied Lp and a fresh Mp fallback.
 */
package com.google.android.gms.internal.ads;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class Il implements fE {
    public final eE b;
    public final eE c;
    public final eE d;
    public final int a;

    public Il(eE firstProvider, eE secondProvider,
	    eE thirdProvider, int kind) {
	this.a = kind;
	this.b = firstProvider;
	this.c = secondProvider;
	this.d = thirdProvider;
    }

    public lp a() {
	de base = ee.a;
	Et.G(base);
	yl first = (yl) this.b.d();
	gm second = (gm) this.c.d();
	wp third = (wp) this.d.d();
	return new lp(base, first, second, third, 2);
    }

    @Override
    public final Object d() {
	switch (this.a) {
	case 0:
	    Kl first = (Kl) this.b.d();
	    Pl second = (Pl) this.c.d();
	    return new Hl(first, second, ((Integer) this.d.d()).intValue());
	case 1:
	    return new Cr((Ar) this.b.d(),
		    (xl) this.c.d(), (Ml) this.d.d(), 20, false);
	case 2:
	    return a();
	case 3:
	    de base = ee.a;
	    Et.G(base);
	    Mp fallback = new Mp(base, 2);
	    Lp primary = (Lp) this.b.d();
	    List list = (List) this.c.d();
	    ScheduledExecutorService service = (ScheduledExecutorService) this.d.d();
	    // The two branches read the same R7.Mb flag and share the executor, so whether c's list
	    // contains "24" decides only which source the Wp wraps.
	    return list.contains("24")
		    ? new Wp(primary,
			    ((Integer) client.ClientConfig.instance.flags.read(R7.Mb)).intValue(),
			    service)
		    : new Wp(fallback,
			    ((Integer) client.ClientConfig.instance.flags.read(R7.Mb)).intValue(),
			    service);
	// Any kind other than 0 to 3 ends up here, including negative values.
	default:
	    return new hr((er) this.b.d(),
		    (ar) this.c.d(), (rr) this.d.d());
	}
    }

}
