/*
 * Holds one RGB colour as three public int channels, plus a shared palette of colours built from
 * such triples. The constructor stores the channels as given, without range checks.
 */
package app.game;

public class Colour {

    /**
     * 24 entries in pairs, each a full-intensity hue followed by the same hue at half intensity,
     * for example (255, 128, 0) and then (128, 64, 0).
     */
    public static Colour[] PALETTE = new Colour[]{
            new Colour(255, 0, 0), new Colour(128, 0, 0), new Colour(255, 128, 0),
            new Colour(128, 64, 0), new Colour(255, 255, 0), new Colour(128, 128, 0),
            new Colour(128, 255, 0), new Colour(64, 128, 0), new Colour(0, 255, 0),
            new Colour(0, 128, 0), new Colour(0, 255, 128), new Colour(0, 128, 64),
            new Colour(0, 255, 255), new Colour(0, 128, 128), new Colour(0, 128, 255),
            new Colour(0, 64, 128), new Colour(0, 0, 255), new Colour(0, 0, 128),
            new Colour(128, 0, 255), new Colour(64, 0, 128), new Colour(255, 0, 255),
            new Colour(128, 0, 128), new Colour(255, 0, 128), new Colour(128, 0, 64),
    };

    public int red;
    public int green;
    public int blue;

    public Colour(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
