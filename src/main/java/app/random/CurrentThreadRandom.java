/*
 * Supplies Kotlin's platform random with the calling thread's ThreadLocalRandom, fetched again on
 * every getImpl call.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

public final class CurrentThreadRandom extends kotlin.random.AbstractPlatformRandom {

    @Override
    public Random getImpl() {
        ThreadLocalRandom tl = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(tl, "current()");
        return tl;
    }
}
