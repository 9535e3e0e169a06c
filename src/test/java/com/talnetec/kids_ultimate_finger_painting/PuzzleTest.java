/*
 * Exercises game_puzzle, the sliding-tile game opened from a painting, under Robolectric. Setup
 * resets the shared GlobalState and the static level, starts Colorbook and opens the game from it.
 * The helpers read the game's private grid and piece arrays by reflection, turn a row and column
 * into a touch, and reach the shadow of the static SoundPool. A board reads as piecePosition[slot]
 * = piece and is solved when each slot holds its own number; the last piece, 5 on the 3 × 2
 * level-1 grid, is the blank.
 */
package com.talnetec.kids_ultimate_finger_painting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private GlobalState gs;
	private ActivityController<Colorbook> painting;
	private ActivityController<game_puzzle> controller;
	private game_puzzle game;

	@Before
	public void openTheGameFromThePainting() {
		gs = (GlobalState) RuntimeEnvironment.getApplication();
		gs.intNewOrientation = -1;
		// The level is kept while the app runs; a new app starts the game at level 1.
		ReflectionHelpers.setStaticField(game_puzzle.class, "intLevel", 0);
		painting = App.startPainting();
		controller = App.openGame(painting);
		game = controller.get();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Returns {rows, columns}, for example {3, 2} on level 1.
	 */
	private int[] grid() {
		return new int[] {ReflectionHelpers.<Integer>getField(game, "gridRows"), ReflectionHelpers.<Integer>getField(game, "gridColumns")};
	}

	private int[] pieces() {
		int[] positions = ReflectionHelpers.getField(game, "piecePosition");
		// The array can be longer than the board, so only rows × columns slots are kept; the slot
		// index is row × columns + column.
		return Arrays.copyOf(positions, grid()[0] * grid()[1]);
	}

	/** Taps the tile in the given row and column, in window coordinates below the 114 px bars. */
	private void tapTile(int row, int column) {
		// Tiles split the 320 × 356 play area; on 3 × 2, tapTile(1, 1) touches x = 1.5 × 160 = 240
		// and y = 114 + 1.5 × 118.67 = 292.
		float width = 320f / grid()[1];
		float height = 356f / grid()[0];
		App.touch(game, MotionEvent.ACTION_UP, (column + .5f) * width, 114 + (row + .5f) * height);
	}

	private ShadowSoundPool sounds() {
		return shadowOf(ReflectionHelpers.<SoundPool>getStaticField(game_puzzle.class, "sounds"));
	}

	@Test
	public void gamesSavesTheDrawingAndCutsItIntoTheLevelOneGrid() {
		assertTrue(new File(Environment.getExternalStorageDirectory(), "KidsUltimateFingerPainting/temp.png").exists());
		// The game keeps the picture it loaded as its own temp.png.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PhotoPuzzler/temp.png").exists());
		App.assertScannedWithoutMediaMounted(new File(Environment.getExternalStorageDirectory(), "PhotoPuzzler/temp.png"));
		assertArrayEquals(new int[] {3, 2}, grid());
		assertEquals(" LEVEL 1  COMPLETION 100%", text(R.id.LevelCompletion));
		// The game blanks the slot of the hidden piece on its own canvas: left 160 and top 356 × 2
		// / 3 ≈ 237.3 is the bottom-right tile of the 3 × 2 grid, painted black.
		ShadowCanvas canvas = shadowOf(ReflectionHelpers.<Canvas>getStaticField(game_puzzle.class, "tempCanvas"));
		ShadowCanvas.RectPaintHistoryEvent blank = canvas.getLastDrawnRect();
		assertEquals(160f, blank.left, 0);
		assertEquals(356f * 2 / 3, blank.top, 0.01);
		assertEquals(Color.BLACK, blank.paint.getColor());
	}

	@Test
	public void randomizeShufflesEveryPieceOnce() {
		// A move made before shuffling lets the MOVES 0 check show that Randomize resets the
		// count.
		tapTile(1, 1);
		game.findViewById(R.id.Randomize).performClick();
		int[] shuffled = pieces();
		int inPlace = 0;
		for (int i = 0; i < shuffled.length; i++) {
			inPlace += shuffled[i] == i ? 1 : 0;
		}
		int[] sorted = shuffled.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, sorted);
		// Completion is the number of pieces in place × 100 / 6, plus 0.55, then truncated: 4 in
		// place gives 66.67 + 0.55 → 67, and 6 give 100.
		assertEquals(" LEVEL 1  COMPLETION " + (int) (100f / 6 * inPlace + 0.55) + "%", text(R.id.LevelCompletion));
		// Score is (100 − completion) × 3, floored at 0, so 67% would score 99.
		int score = Math.max(0, (100 - (int) (100f / 6 * inPlace + 0.55)) * 3);
		assertEquals(" TIME 0:00  MOVES 0  SCORE " + score, text(R.id.TimeMovesScore));
	}

	@Test
	public void randomizeDealsOnlyBoardsThatSlidingCanSolve() {
		for (int deal = 0; deal < 40; deal++) {
			game.findViewById(R.id.Randomize).performClick();
			int[] board = pieces();
			// Each slide swaps the blank with a neighbour: the inversions plus the blank's distance
			// from its home slot, bottom right of 3 rows by 2 columns, stay even.
			int parity = 0;
			for (int i = 0; i < board.length; i++) {
				// The blank adds its row and column distance from slot 5, for example 3 from slot
				// 0; the inner loop adds one for each out-of-order pair.
				parity += board[i] == 5 ? (2 - i / 2) + (1 - i % 2) : 0;
				for (int j = i + 1; j < board.length; j++) {
					parity += board[i] > board[j] ? 1 : 0;
				}
			}
			assertEquals(Arrays.toString(board), 0, parity % 2);
		}
	}

	@Test
	public void tilesNextToTheBlankMoveAndOthersDoNot() {
		// Slot 0 is not beside the blank in slot 5, so the game plays the refusal sound and
		// nothing moves.
		tapTile(0, 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.incorrect_tile));
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, pieces());

		// Slot 3 sits above the blank, so pieces 3 and 5 swap; four pieces stay home, which gives
		// 67%.
		tapTile(1, 1);
		assertTrue(sounds().wasResourcePlayed(R.raw.move_tile));
		assertArrayEquals(new int[] {0, 1, 2, 5, 4, 3}, pieces());
		assertEquals(" LEVEL 1  COMPLETION 67%", text(R.id.LevelCompletion));
		assertTrue(text(R.id.TimeMovesScore).contains("MOVES 1 "));
		assertFalse(sounds().wasResourcePlayed(R.raw.complete));

		// Slot 5 now holds piece 3, next to the blank in slot 3; moving it back solves the board
		// and plays the completion sound.
		tapTile(2, 1);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, pieces());
		assertEquals(" LEVEL 1  COMPLETION 100%", text(R.id.LevelCompletion));
		assertTrue(sounds().wasResourcePlayed(R.raw.complete));
	}

	@Test
	public void levelCyclesAndRecutsThePicture() {
		// Rows and columns for levels 2 and 3, then for the wrap back to level 1.
		int[][] grids = {{4, 3}, {6, 4}, {3, 2}};
		for (int level = 2; level <= 4; level++) {
			game.findViewById(R.id.Level).performClick();
			assertEquals(" LEVEL " + (level == 4 ? 1 : level) + "  COMPLETION 100%", text(R.id.LevelCompletion));
			assertArrayEquals(grids[level - 2], grid());
			assertEquals(grids[level - 2][0] * grids[level - 2][1], pieces().length);
		}
	}

	@Test
	public void aGameThatCannotWriteItsFolderStillChangesLevelAndComesBack() throws Exception {
		App.blockFolder("PhotoPuzzler");
		// As on a phone, a file that is missing decodes to no picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		game.findViewById(R.id.Level).performClick();
		// Stopping and restarting destroys and recreates the display surface, yet the game must
		// keep level 2 and its 4 × 3 grid even though its folder is blocked and a missing file
		// decodes to no picture.
		controller.pause().stop().restart().resume();
		assertEquals(" LEVEL 2  COMPLETION 100%", text(R.id.LevelCompletion));
		assertArrayEquals(new int[] {4, 3}, grid());
	}

	@Test
	public void fileTemplateBecomesThePuzzlePicture() {
		App.choose(game, R.id.FileMenu, file_menu2.class, R.id.Template);
		file_template chooser = App.open(game, file_template.class).get();
		// Tapping the first template in the chooser hands it back to the game, which sets the
		// picture size in GlobalState to 160 × 200 and shows a level-1 board at 100% again.
		App.tap(game, chooser, ((ViewGroup) chooser.findViewById(R.id.root)).getChildAt(0));
		assertEquals(160f, gs.fltWidth, 0);
		assertEquals(200f, gs.fltHeight, 0);
		assertArrayEquals(new int[] {3, 2}, grid());
		assertEquals(" LEVEL 1  COMPLETION 100%", text(R.id.LevelCompletion));
	}

	@Test
	public void fileLoadTakesTheGalleryPictureOnceTheSurfaceIsBack() throws Exception {
		App.loadFromGallery(controller, file_menu2.class, App.galleryPicture(game));
		assertEquals(100f, gs.fltWidth, 0);
		assertEquals(" LEVEL 1  COMPLETION 100%", text(R.id.LevelCompletion));
	}

	@Test
	public void backReturnsToThePaintingWithItsDrawing() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		// The game is destroyed before its result reaches the painting, which then restarts and
		// resumes with its surface back.
		controller.pause().stop().destroy();
		App.returnResult(painting.get(), game);
		painting.restart().resume();
		assertFalse(painting.get().isFinishing());
		// Back in the painting, the shared size returns to the 320 × 356 drawing area, and the
		// display shows the same drawing bitmap again.
		assertEquals(320f, gs.fltWidth, 0);
		assertEquals(356f, gs.fltHeight, 0);
		assertSame(App.drawing(), App.display(painting.get()).getShownBitmap());
	}
}
