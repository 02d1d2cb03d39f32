package m4;

import java.util.Random;

/** A source of random numbers; d() gives the generator to use. */
public abstract class a_2 {

    public abstract Random d();
}
