package app.ui;

import app.audio.AudioPlayer;
import app.game.Colour;
import app.game.Settings;
import app.graphics.SpriteBatch;
import app.graphics.TextBox;
import app.graphics.TextRenderer;
import app.graphics.Texture;
import app.graphics.TextureLoader;
import app.util.ButtonHit;

/**
 * A box centred on the screen with wrapped text and, below it, yes and no (a question), OK (an
 * error) or no button (a message, which stays until its caller hides it). Yes sets result to 1;
 * no, OK and back set it to 0. Any answer closes the box.
 */
public class Dialog {

    private static final int MESSAGE = 0;
    private static final int QUESTION = 1;
    private static final int ERROR = 2;
    private static final int MARGIN = 20;
    private static final int TEXT_SIZE = 30;

    public boolean visible;
    public int result;

    private final TextRenderer text;
    private final Settings settings;
    private final AudioPlayer audio;
    private final Texture panel;
    final Button yesButton;
    final Button noButton;
    final Button okButton;
    private final TextBox textBox = new TextBox();
    private final int panelX;
    private final int panelY;

    private int kind;
    private String message;
    private String wrapped;

    public Dialog(TextureLoader loader, TextRenderer text, Settings settings, AudioPlayer audio) {
        this.text = text;
        this.settings = settings;
        this.audio = audio;
        panel = loader.load("gfx/ui/dialog.png", true);
        panelX = (480 - panel.width) / 2;
        panelY = (800 - panel.height) / 2;
        yesButton = new Button("gfx/ui/yes_button.png", loader);
        noButton = new Button("gfx/ui/no_button.png", loader);
        okButton = new Button("gfx/ui/ok_button.png", loader);
        int buttonY = panelY + panel.height - MARGIN - yesButton.height;
        yesButton.x = panelX + panel.width / 4 - yesButton.width / 2;
        noButton.x = panelX + panel.width * 3 / 4 - noButton.width / 2;
        okButton.x = panelX + (panel.width - okButton.width) / 2;
        yesButton.y = noButton.y = buttonY;
        okButton.y = panelY + panel.height - MARGIN - okButton.height;
    }

    public int getResult() {
        return result;
    }

    /** A message with no button, e.g. "SIGNING IN...". */
    public void show(String text) {
        open(text, MESSAGE);
    }

    /** kind 1: a yes/no question. */
    public void show(String text, int kind) {
        open(text, kind == QUESTION ? QUESTION : MESSAGE);
    }

    /** A message with an OK button. */
    public void showError(String text) {
        open(text, ERROR);
    }

    private void open(String text, int kind) {
        this.message = audio.getText(text);
        this.kind = kind;
        wrapped = null;
        result = 0;
        visible = true;
    }

    /** A tap at (x, y) on one of the buttons, or back, answers the dialog. */
    public void touch(int x, int y, boolean back) {
        if (!visible || kind == MESSAGE) return;
        if (kind == QUESTION && ButtonHit.hit(yesButton, x, y)) {
            close(1);
        } else if (back || (kind == QUESTION ? ButtonHit.hit(noButton, x, y) : ButtonHit.hit(okButton, x, y))) {
            close(0);
        }
    }

    private void close(int answer) {
        result = answer;
        visible = false;
    }

    /** Queues the panel, the buttons and the text (drawn when the text renderer flushes). */
    public void draw(SpriteBatch batch) {
        batch.setColour(255, 255, 255, 1f);
        batch.draw(panel, panelX, panelY);
        int textBottom = panelY + panel.height - MARGIN;
        Colour colour = Colour.PALETTE[settings.getUiColour()];
        batch.setColour(colour.red, colour.green, colour.blue, 1f);
        if (kind == QUESTION) {
            batch.draw(yesButton.texture, yesButton.x, yesButton.y);
            batch.draw(noButton.texture, noButton.x, noButton.y);
            textBottom = yesButton.y - MARGIN;
        } else if (kind == ERROR) {
            batch.draw(okButton.texture, okButton.x, okButton.y);
            textBottom = okButton.y - MARGIN;
        }
        batch.setColour(255, 255, 255, 1f);
        textBox.x = panelX + MARGIN;
        textBox.y = panelY + MARGIN;
        textBox.width = panel.width - 2 * MARGIN;
        textBox.height = textBottom - textBox.y;
        if (wrapped == null) {
            wrapped = text.wrap(1, message, TEXT_SIZE, textBox)[0];
        }
        text.drawText(1, 1, wrapped, TEXT_SIZE, textBox, 1, 1, 0f, null);
    }
}
