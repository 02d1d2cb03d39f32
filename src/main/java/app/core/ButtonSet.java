/*
 * Loads the title image and seven title menu buttons. Each button is placed in one column at x
 * 135, with rows 92 apart starting at y 140 in the 480x800 space.
 */
package app.core;

import app.graphics.Texture;
import app.graphics.TextureLoader;
import app.ui.Button;

/** The title menu's title image and buttons, laid out in one column. */
public class ButtonSet {

	public final Texture title;
	public final Button normalButton;
	public final Button hardButton;
	public final Button veryHardButton;
	public final Button dailyButton;
	public final Button highscoresButton;
	public final Button optionsButton;
	public final Button helpButton;

	public ButtonSet(TextureLoader loader) {
		// Loaded with caching, so a second ButtonSet reuses the same title texture.
		title = loader.load("gfx/title_screen/title.png", true);
		normalButton = place(new Button("gfx/title_screen/normal_button.png", loader), 0);
		hardButton = place(new Button("gfx/title_screen/hard_button.png", loader), 1);
		veryHardButton = place(new Button("gfx/title_screen/very_hard_button.png", loader), 2);
		dailyButton = place(new Button("gfx/title_screen/daily_button.png", loader), 3);
		highscoresButton = place(new Button("gfx/title_screen/highscores_button.png", loader), 4);
		optionsButton = place(new Button("gfx/title_screen/options_button.png", loader), 5);
		helpButton = place(new Button("gfx/title_screen/help_button.png", loader), 6);
	}

	private static Button place(Button button, int row) {
		button.x = 135;
		// For example, the help button is row 6, so its y is 140 + 6 × 92 = 692.
		button.y = 140 + row * 92;
		return button;
	}
}
