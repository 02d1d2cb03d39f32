/*
 * Checks that CurrentThreadRandom's getImpl returns the calling thread's ThreadLocalRandom
 * instance itself, compared by identity.
 */
package app.random;

import static org.junit.Assert.assertSame;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

public class CurrentThreadRandomTest {

    @Test public void givesTheCallingThreadsGenerator() {
        assertSame(ThreadLocalRandom.current(), new CurrentThreadRandom().getImpl());
    }
}
