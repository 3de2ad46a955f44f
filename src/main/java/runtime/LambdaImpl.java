/*
 * Base for continuation-backed lambdas, with a fixed arity of 2. When there is no completion,
 * toString names the first generic interface the class implements, without the
 * kotlin.jvm.functions. prefix; otherwise it uses the superclass text.
 */
package runtime;

import resume.Resumable;

import functions.ArityFunction;
import functions.NullChecks;

public abstract class LambdaImpl extends ContinuationBase
	implements ArityFunction {

    public final int arity;

    public LambdaImpl(final Resumable continuation) {
	super(continuation);
	this.arity = 2;
    }

    @Override
    public final int getArity() {
	return this.arity;
    }

    @Override
    public final String toString() {
	if (this.completion == null) {
	    final String string = this.getClass().getGenericInterfaces()[0]
		    .toString();
	    String substring;
	    if (string.startsWith("kotlin.jvm.functions.")) {
		// 21 is the length of "kotlin.jvm.functions.", so a name such as
		// kotlin.jvm.functions.Function2<...> becomes Function2<...>.
		substring = string.substring(21);
	    } else {
		substring = string;
	    }

	    NullChecks.checkValue(substring, "renderLambdaToString(this)");
	    return substring;
	}
	return super.toString();
    }

}
