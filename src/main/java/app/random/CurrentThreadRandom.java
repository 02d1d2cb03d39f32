package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import l4.i_2;

public final class CurrentThreadRandom extends m4.a_2 {

    @Override
    public Random d() {
        // The calling thread's generator; use the result only within that thread.
        ThreadLocalRandom tl = ThreadLocalRandom.current();
        i_2.d(tl, "current()");
        return tl;
    }
}
