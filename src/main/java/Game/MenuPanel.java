/*
 * Drives every menu, splash, scrolling-text and typewriter screen through one panel that is
 * rebuilt in place. changeState maps a numeric screen state to one of the init methods, which
 * reset the shared fields and pick a static display mode. handleSelect maps the current state, the
 * soft key that fired and the highlighted row to the next state. Each frame, update reads keys,
 * advances timers and scrolling and may call handleSelect, while paint draws by mode. State,
 * previous state and mode are static and so shared by all instances, and paint and update do no
 * mode work until an init has set ready.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel
{
	/**
	 * When true the soft key bar is drawn, its height is reserved in the layout, and handleKey
	 * reacts to keys 32 and 64.
	 */
	private boolean visible;
	/**
	 * False while an init method rebuilds the screen; each init sets it true at its end, and paint
	 * and the mode work in update are skipped until then.
	 */
	public boolean ready;
	/**
	 * Only initSplash can set this false; paintSoftKeys then draws nothing even when the bar is
	 * visible.
	 */
	private boolean active;
	/**
	 * Reset to true by every initScreen; moveInList and moveInGrid ignore keys while it is false.
	 */
	public boolean interactive;
	/**
	 * One flag per slot, set false as items are added; moves step over flagged entries, and the
	 * list paints the marker image on both sides of them.
	 */
	protected boolean skipped[];
	/**
	 * capacity bounds the added items, count is how many exist (image lists fill it to capacity at
	 * once), and selected is the highlighted index.
	 */
	protected int capacity, count = 0, selected = 0;
	/**
	 * Static, so shared by every instance; holds LIST, IMAGE, TEXT, SPLASH or RENDER_TEXT.
	 */
	protected static int mode;
	/**
	 * NONE when nothing is pending, otherwise BUTTON_LEFT or BUTTON_RIGHT; clearFlags and
	 * setVisible(true) reset it.
	 */
	public int result;
	/**
	 * text is the title. lines holds wrapped text and is shared: the title in list and image
	 * modes, the scrolling body in TEXT mode and the current page in the typewriter.
	 */
	protected String text, lines[];
	private String leftLabel, rightLabel;
	private String items[];
	/**
	 * firstRow is the index of the first visible list row. rows is how many rows fit between the
	 * title area and the soft key bar.
	 */
	private int firstRow, rows; // first row and number visible
	private Image image, arrow; // display image and scroll arrow
	/**
	 * Pixel gap between frames in the image grid, also used at the edges when the usable row width
	 * is computed.
	 */
	private int space;
	/**
	 * Image id for each typewriter page; NONE means the page shows no picture.
	 */
	protected int[] ids;
	/**
	 * In TEXT mode the time of the last scroll step; in SPLASH and RENDER_TEXT modes the time at
	 * which the next action is due.
	 */
	private long time;
	/**
	 * dy is the running y while painting; after paintScreen it is the top of the content area, and
	 * the TEXT branch of update also reads it. px is the x of the frame being drawn.
	 */
	protected int dy, px;
	/**
	 * scroll is the text offset in TEXT mode, starting at 0 and going negative as the text rises;
	 * drawn counts typewriter paints for which scrollLines returned false.
	 */
	protected int scroll, drawn;
	protected int page; // option currently shown on a typewriter screen
	
	public final int BAR_HEIGHT = GameCanvas.lineHeight + 2; // height of the soft key bar
	
	/**
	 * y at which the panel background, title and list layout start.
	 */
	int top = 0;
	/**
	 * When true an image list shows only the selected frame, centred, and update does not move the
	 * selection.
	 */
	private boolean singleImage;
	/**
	 * Text for each typewriter page, filled by addOption together with ids.
	 */
	protected String[] labels;

	private static final int BUTTON_LEFT = 0;
	private static final int BUTTON_RIGHT = 1;
	
	private static final int BORDER = 2;
	
	/**
	 * Current and previous screen codes, static and shared; changeState moves the old value into
	 * prevState before storing the new one.
	 */
	private static int state, prevState; 
	
	/**
	 * Characters of the current page revealed so far; update adds one per tick, up to the label
	 * length.
	 */
	protected int typed;
	/**
	 * True while the current page's image id is 215; passed on to scrollLines.
	 */
	private boolean pong;
	
	private static final int SPLASH = 3;
	private static final int IMAGE = 1;
	
	private static final int RENDER_TEXT = 4;
	
	/**
	 * Rebuilds the screen for the stage end code; if that code equals the current state, page is
	 * kept and the same page is rebuilt.
	 */
	public final void reload() {
		changeState(GameCanvas.stageEndCode);
	}
	
	private static final int LIST = 0;
	private static final int TEXT = 2;
	
	private static final int NONE = -1;
	
	/**
	 * Common reset used by every init: clears selection and items, clears pending input, and shows
	 * the soft key bar only when at least one label is given. The caller allocates its mode's
	 * arrays and sets ready afterwards.
	 */
	public final void initScreen(int capacity, String leftLabel, String rightLabel, String title)
	{
		ready = false;
		interactive = true;
		this.capacity = capacity;
		this.count = 0;
		this.selected = 0;
		skipped = new boolean[capacity];
		
		text = title;
		
		// Runs before setVisible, whose true branch clears result again; with both labels null the
		// bar stays hidden and handleKey ignores the soft keys.
		clearFlags();

		if (leftLabel == null && rightLabel == null)
			setVisible(false);
		else
			setVisible(true);

		setLeftLabel(leftLabel);
		setRightLabel(rightLabel);
	}

	public final void initList(int capacity, String leftLabel, String rightLabel, String title)
	{
		mode = LIST;
		initScreen(capacity, leftLabel, rightLabel, title);
		
		 items = new String [capacity];
		 image	= GameCanvas.loadImage(150);
		 firstRow = 0;
		 // Rows of lineHeight + 1 pixels that fit below top and above the bar, with a 3 pixel
		 // margin. A 208 pixel screen with lineHeight 14 (bar 16) and top 0 gives (208 - 16 - 0 -
		 // 3) / 15 = 12 rows.
		 rows = (GameCanvas.screenHeight - BAR_HEIGHT - top - 3) / (GameCanvas.lineHeight + 1);
		 
		 // arrow shown when the list holds more items than fit on screen
		 if (rows > count)
			 arrow	= GameCanvas.loadImage(151);
		 
		 ready = true;
	}
	

	/**
	 * Appends a row; calls beyond capacity are dropped without error. It must follow initList,
	 * which allocates items.
	 */
	public final void addItem(String label)
	{
		if(count < capacity)
		{
			items[count] = label;
			skipped[count] = false;
			count++;
		}
	}
	
	/**
	 * Sets up a strip image cut into capacity frames of equal width, all counted as present at
	 * once; cursor is the first selected frame and space the grid gap.
	 */
	public final void initImageList(int capacity, boolean singleImage, int imageID, int cursor, String leftLabel, String rightLabel, String title, int space)
	{
		mode = IMAGE;
		initScreen(capacity, leftLabel, rightLabel, title);
		count = this.capacity;
		this.singleImage = singleImage;
		this.selected = cursor;
		this.space = space;
	
		image = GameCanvas.loadImage(imageID);
		ready = true;
	}

	/**
	 * The title argument is the scrolling body, not a heading: it is wrapped into lines and
	 * initScreen gets null, so paintScreen draws no heading and leaves lines alone.
	 */
	public final void initTextList(int capacity, String leftLabel, String rightLabel, String title)
	{
		mode = TEXT;
		initScreen(capacity, leftLabel, rightLabel, null);
				
		time = GameCanvas.currentTime();
		scroll = 0;
		lines = GameCanvas.wrapText(title, GameCanvas.screenWidth - BORDER);
		ready = true;
	}
	
	/**
	 * A splash moves on by itself once the deadline set here passes, or earlier through its left
	 * soft key.
	 */
	public final void initSplash(int image)
	{
		mode = SPLASH;
		initScreen(0, GameCanvas.text(62), null, null);
		
		if (state == 4)
			active = true;
		else
			active = false;
			
		time = GameCanvas.currentTime() + 1500L;
		this.image = GameCanvas.loadImage(image);
		ready = true;
	}
	
	/**
	 * Allocates page images and texts; the caller adds pages with addOption and must then call
	 * setSelected to build the page shown.
	 */
	public final void initTypewriter(int capacity, String leftLabel, String rightLabel)
	{
		mode = RENDER_TEXT;
		initScreen(capacity, leftLabel, rightLabel, null);
		
		ids = new int[capacity];
		labels = new String[capacity];
		
		pong = false;

		// The first character appears on the first update at or after this time.
		time = GameCanvas.currentTime() + 1;
		
	ready = true;	
	}


	/**
	 * Appends a typewriter page; calls beyond capacity are dropped.
	 */
	public final void addOption(int image, String label)
	{
		if (count < capacity) {
			this.ids[count] = image;
			this.labels[count] = label;
			this.skipped[count] = false;
			count++;
		}
	}
	
	/**
	 * Shows page cursor. The right key reads text(67) on the first page and text(10) after it, the
	 * picture loads unless the id is NONE, the label is rewrapped to full width, and typing
	 * restarts from zero. cursor must be below capacity and its page must already be added.
	 */
	public final void setSelected(int cursor) {
		page = cursor;
		
		if (page <= 0)
			setRightLabel(GameCanvas.text(67));
		else
			setRightLabel(GameCanvas.text(10));
	
		if(ids[page] != NONE)
		{
			image = GameCanvas.loadImage(ids[page]);
			if (ids[page] == 215)
				pong = true;
			else
				pong = false;
		}
		else
		{
			image = null;
		}
		
		lines = GameCanvas.wrapText(labels[page], GameCanvas.screenWidth);
		
		drawn = 0;
		typed = 0;
		
	}

	/**
	 * Stores the new state, resets page only when the state actually changes, and rebuilds the
	 * screen. Calling it with the current state keeps page and also makes prevState equal to
	 * state.
	 */
	public final void changeState(int state)
	{
		prevState = MenuPanel.state;
		MenuPanel.state = state;
		if (state != prevState)
			page = 0;
		
		switch (state)
		{
		case 1:
			initSplash(145);
			break;
		case 2:
			initSplash(146);
			break;
		case 3:
			initSplash(147);
			break;
		case 5:
			initList(5, GameCanvas.text(62), null, null);
			
			addItem(GameCanvas.text(66));
			addItem(GameCanvas.text(64));
			addItem(GameCanvas.text(36));
			addItem(GameCanvas.text(20));
			addItem(GameCanvas.text(67));
			GameCanvas.playMusic(0);
			break;
		case 6:
			// With saved progress 2 the list gets an extra first row, which shifts the row indices
			// by one; handleSelect case 6 branches on the same test.
			if (GameCanvas.hasProgress(2))
			{
				initList(2, GameCanvas.text(62), GameCanvas.text(10), null);
				addItem(GameCanvas.text(41));
			}
			else
			{
				initList(1, GameCanvas.text(62), GameCanvas.text(10), null);
			}
			addItem(GameCanvas.text(66));
			break;
		case 7:
			initList(2, GameCanvas.text(62), GameCanvas.text(10), null);
			addItem(GameCanvas.text(71));
			addItem(GameCanvas.text(0));
			break;
		case 8:
			initTextList(0, GameCanvas.text(62), null, GameCanvas.text(37));
			break;
		case 9:
			initList(0, GameCanvas.text(73), GameCanvas.text(60), GameCanvas.text(6));
			break;
		case 12:
			initImageList(6, false, 149, 0, GameCanvas.text(62), GameCanvas.text(67), null, 2);
			break;
		case 13:
			// Two-frame image that shows only the frame for the current sound setting, frame 1
			// when sound is on.
			initImageList(2, true, 148, GameCanvas.soundOn ? 1 : 0, GameCanvas.text(63), GameCanvas.text(61), GameCanvas.text(9), 0);
			break;
		case 14:
		{
			// About text: text(1), a blank line, then the MIDlet-Version application property in
			// parentheses.
			String about = GameCanvas.text(1) + "\n\n(v" + GameCanvas.midlet.getAppProperty("MIDlet-Version") + ")";
			initTextList(0, GameCanvas.text(62), null, about);
			break;
		}
		case 16:
			initList(0, GameCanvas.text(62), null, GameCanvas.text(26));
			break;
		case 17:
			initList(0, GameCanvas.text(62), GameCanvas.text(10), GameCanvas.text(5));
			break;
		case 18:
			initList(0, GameCanvas.text(18), GameCanvas.text(24), GameCanvas.text(27));
			break;
		case 19:
			initTextList(0, GameCanvas.text(62), null, GameCanvas.text(21));
			break;
		case 20:
			initList(0, GameCanvas.text(18), GameCanvas.text(69), GameCanvas.text(8));
			break;
		case 21:
			initList(0, GameCanvas.text(67), GameCanvas.text(18), GameCanvas.text(4));
			break;
		case 22:
			initList(0, GameCanvas.text(62), null, GameCanvas.text(72));
			break;
		case 100:
			// page starts at 0 when state 100 or 101 is entered from another state, and is kept
			// while a page rebuilds its own state. Each setSelected must come after its addOption
			// calls.
			switch (GameCanvas.stage)
			{
				case 0:
					initTypewriter(4, GameCanvas.text(62), GameCanvas.text(10));
					addOption(-1, GameCanvas.text(38));
					addOption(216, GameCanvas.text(45));
					addOption(215, GameCanvas.text(46));
					addOption(216, GameCanvas.text(47));
					setSelected(page);
					break;
				case 2:
					initTypewriter(3, GameCanvas.text(62), GameCanvas.text(10));
					addOption(217, GameCanvas.text(28));
					addOption(215, GameCanvas.text(29));
					addOption(216, GameCanvas.text(30));
					setSelected(page);
					break;
				case 5:
					initTypewriter(2, GameCanvas.text(62), GameCanvas.text(10));
					addOption(217, GameCanvas.text(16));
					addOption(215, GameCanvas.text(17));
					setSelected(page);
					break;
				case 7:
					initTypewriter(5, GameCanvas.text(62), GameCanvas.text(10));
					addOption(215, GameCanvas.text(49));
					addOption(217, GameCanvas.text(50));
					addOption(215, GameCanvas.text(51));
					addOption(216, GameCanvas.text(52));
					addOption(215, GameCanvas.text(53));
					setSelected(page);
					break;
				case 10:
					initTypewriter(4, GameCanvas.text(62), GameCanvas.text(10));
					addOption(217, GameCanvas.text(54));
					addOption(216, GameCanvas.text(12));
					addOption(217, GameCanvas.text(13));
					addOption(215, GameCanvas.text(14));
					setSelected(page);
					break;
				// Stages without pages build no screen; the game scene is switched to 2 instead.
				default:
					GameCanvas.scene = 2;
					break;
			}
			break;
		case 101:
			switch (GameCanvas.stage)
			{
				case 3:
					initTypewriter(1, GameCanvas.text(62), GameCanvas.text(10));
					addOption(216, GameCanvas.text(31));
					setSelected(page);
					break;
				case 4:
					initTypewriter(1, GameCanvas.text(62), GameCanvas.text(10));
					addOption(215, GameCanvas.text(32));
					setSelected(page);
					break;
				case 8:
					initTypewriter(2, GameCanvas.text(62), GameCanvas.text(10));
					addOption(216, GameCanvas.text(54));
					addOption(215, GameCanvas.text(55));
					setSelected(page);
					break;
				case 9:
					initTypewriter(2, GameCanvas.text(62), GameCanvas.text(10));
					addOption(217, GameCanvas.text(56));
					addOption(-1, GameCanvas.text(57));
					setSelected(page);
					break;
				case 12:
					initTypewriter(2, GameCanvas.text(62), GameCanvas.text(10));
					addOption(215, GameCanvas.text(22));
					addOption(217, GameCanvas.text(23));
					setSelected(page);
					break;
				default:
					// A stage without typewriter pages skips straight to screen 20.
					changeState(20);
					break;
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Acts on a finished choice for the current state: result tells which soft key fired and
	 * selected which row is highlighted. Most branches end in changeState, whose init resets
	 * result to NONE.
	 */
	public final void handleSelect()
	{
		switch (state)
		{
		// States 1, 2 and 3 form a splash chain leading 1 to 2, 2 to 3 and 3 to 12; any pending
		// result advances it.
		case 1:
			if (result != NONE)
			{
				changeState(2);
			}
			break;
		case 2:
			if (result != NONE)
			{
				changeState(3);
			}
			break;
		case 3:
			if (result != NONE)
			{
				changeState(12);
			}
			break;
		// Main menu: any confirmation opens the highlighted row's screen, rows 0 to 4 leading to
		// states 6, 7, 8, 19 and 9.
		case 5:
			switch(selected)
			{
			case 0:
				changeState(6);
				break;
			case 1:
				changeState(7);
				break;
			case 2:
				changeState(8);
				break;
			case 3:
				changeState(19);
				break;
			case 4:
				changeState(9);
				break;
			}				
			break;
		case 6:
			if (result == BUTTON_LEFT)
			{
				// reset runs before the row is read; what each row means depends on the same
				// progress test used to build state 6.
				GameCanvas.reset();	
				if (GameCanvas.hasProgress(2))
				{
					switch(selected)
					{
					case 0:
						changeState(17);
						break;
					case 1:
						GameCanvas.stage = 0;
						changeState(100);
						break;
					}				
					break;
				}
				else
				{
					switch(selected)
					{
						case 0:
							GameCanvas.stage = 0;
							changeState(100);
							break;
					}
				}
				break;
			}
			else changeState(5);
			break;
		case 7:
			if (result == BUTTON_LEFT)
			{
				switch(selected)
				{
				case 0:
					changeState(13);
					break;
				case 1:
					changeState(14);
					break;
				}				
			}
			else changeState(5);
			break;
		case 8:
			changeState(5);
			break;
		// Left sets scene 4 without rebuilding; right returns through prevState to the screen that
		// opened this one.
		case 9:
			if (result == BUTTON_LEFT)
				GameCanvas.scene = 4;
			else changeState(prevState);
			break;
		case 12:
			if (result == BUTTON_LEFT)
			{
				com.ulysseo.mad.f.b(selected);
				GameCanvas.save(1);
				changeState(13);
			}
			else changeState(9);
			break;
		case 13:
			if (result == BUTTON_LEFT)
			{
				GameCanvas.soundOn = true;
				GameCanvas.playMusic(0);
			}
			else
			{
				GameCanvas.soundOn = false;
				GameCanvas.stopMusic();
			}
			
			GameCanvas.save(1);
			
			// prevState is 7 only when state 7 opened this screen, so the choice returns there;
			// coming from state 12 it goes to the main menu.
			if (prevState == 7)
			{
				changeState(7);	
			}
			else changeState(5);
			break;
		case 14:
			changeState(7);
			break;
		case 16:
			changeState(5);
			break;
		case 17:
			if (result == BUTTON_LEFT)
			{
				GameCanvas.clearProgress(2);
				changeState(100);
			}
			else changeState(6);
			break;
		case 18:
			if (result == BUTTON_LEFT)
				changeState(100);
			else changeState(21);
			break;
		case 19:
			changeState(5);
			break;
		case 20:
			if (result == BUTTON_LEFT)
			{
				changeState(100);
			}
			else
			{
				GameCanvas.save(2);
				changeState(18);
			}
			break;
		case 21:
			if (result == BUTTON_LEFT)
				changeState(6);
			else changeState(100);
			break;
		case 22:
			if (result == BUTTON_LEFT)
				changeState(5);
			break;
		// Intro pages: left moves to the next page or, on the last one, switches to scene 2; right
		// moves back, and from the first page returns to the main menu. Rebuilding through
		// changeState(state) keeps page.
		case 100:
			if (result == BUTTON_LEFT)
			{			
				if (page < capacity - 1)
				{
					page++;
					changeState(state);
				}
				else
					GameCanvas.scene = 2;
			}
			else
			{
				if (page > 0)
				{
					page--;
					changeState(state);
				}
				else changeState(5);
			}
			break;
		case 101:
			if (result == BUTTON_LEFT)
			{			
				// After the last page the next screen depends on whether stage is below the
				// integer quotient stages.length / 4. With 48 entries, stages 0 to 11 go to state
				// 20 and stage 12 or above to state 22.
				if (page < capacity - 1)
				{
					page++;
					changeState(state);
				}
				else if (GameCanvas.stage < GameCanvas.stages.length / 4)
					changeState(20);
				else
					changeState(22);
			}
			else
			{
				if (page > 0)
				{
					page--;
					changeState(state);
				}
				else changeState(5);
			}
			break;
		}
	}

	/**
	 * Runs once per frame: soft keys first, then, unless a pointer event is pending, the confirm
	 * key and any leftover result, then the mode's own movement or timer.
	 */
	public final void update()
	{
		handleKey();
		// A pending pointer stops all further work this frame, timers included.
		if (GameCanvas.pointer != -1)
			return;

		// Key 16 confirms as the left key even when the bar is hidden. A result still set after
		// handleKey, because its branch did not rebuild the screen, is dispatched again as left.
		if (GameCanvas.key == 16 || (isVisible() && result != NONE))
		{
			result = BUTTON_LEFT;
			handleSelect();
		}
				
		if (ready)
		{
			switch (mode)
			{
			case LIST:
				moveInList();
				break;
			case IMAGE:
				if (!singleImage)
					moveInGrid();
				break;
			case TEXT:
				// One pixel of scroll per 10 time units.
				if (GameCanvas.currentTime() >= time + 10L)
				{
					time = GameCanvas.currentTime();
					// paint draws the text from screenHeight - BAR_HEIGHT + scroll, so it rises
					// from the bar. With 10 lines of 14 pixels, screen 208, bar 16 and dy 0 the
					// limit is -(140 + 208 - 0 - 16) = -332, where the text's bottom reaches y 0
					// and the right action fires.
					scroll--;
					// whole text scrolled out of view
					if (scroll <= -((lines.length * GameCanvas.lineHeight + GameCanvas.screenHeight - dy - BAR_HEIGHT)))
					{
						result = BUTTON_RIGHT;
						handleSelect();
						return;
					}
				}
				break;
			case SPLASH:
				// State 4 splashes never time out.
				if (state != 4 && GameCanvas.currentTime() >= time)
				{
					result = BUTTON_LEFT;
					handleSelect();
					return;
				}
				break;

			case RENDER_TEXT:
				if (GameCanvas.currentTime() >= time)
				{
					// reveal one more character
					if(typed < labels[page].length())
					{
						typed++;
					}
					time = GameCanvas.currentTime() + 1;
				}
				break;

			}
		}
	}

	/**
	 * Draws the current mode. List, image and text modes lay out through paintScreen, which also
	 * draws the title and soft keys, while the typewriter fills its own background and draws the
	 * bar itself.
	 */
	public final void paint(Graphics g)
	{
		if (!ready) return;
		
			dy = 0;
			switch (mode)
			{
			case LIST:
			{
				// Height of the visible rows plus 3, passed to paintScreen to centre the list with
				// the title. Five rows with lineHeight 14 give 15 * 5 + 3 = 78.
				int h = (GameCanvas.lineHeight + 1) * (rows > count ? count : rows) + 3;			
				
				paintScreen(g, h);
				// dy now points 1 pixel below the content top computed by paintScreen.
				dy++;
				int i;
				for(i = firstRow; i < count && i - firstRow < rows; i++)
				{
					if (skipped[i])
					{
						g.drawImage(image, GameCanvas.screenWidth / 2 - GameCanvas.font.stringWidth(items[i]) / 2 - image.getWidth() - 5, dy + ((GameCanvas.lineHeight - image.getHeight() >> 1)), 0);
						g.drawImage(image, GameCanvas.screenWidth / 2 + GameCanvas.font.stringWidth(items[i]) / 2 + 5, dy + ((GameCanvas.lineHeight - image.getHeight() >> 1)), 0);
					}
					
					int color = 0x8E5414;
					g.setColor(240, 200, 151);
					if(i == selected) {
						// Highlight 28 pixels narrower than the screen and centred, so its left
						// edge is 28 >> 1 = 14.
						g.fillRoundRect((GameCanvas.screenWidth - (GameCanvas.screenWidth - 28)) >> 1, dy - 1, GameCanvas.screenWidth - 28, GameCanvas.lineHeight + 1, 12, 12);
						color = 0;		
					}
					
					g.setColor(211,201,187);
					
					// shadow
					GameCanvas.drawText(g, items[i], (GameCanvas.screenWidth >> 1) + 1, dy + 1, Graphics.TOP | Graphics.HCENTER);
					g.setColor(color);
					// finally, draw the option
					if (items[i] != null)
						GameCanvas.drawText(g, items[i], GameCanvas.screenWidth / 2, dy, Graphics.TOP | Graphics.HCENTER);
					dy += GameCanvas.lineHeight + 1;
				}			
				
		      	dy -= GameCanvas.lineHeight + 1;	

				// i stops at the first row not drawn, so i < count means rows remain past the
				// window; arrow frame 0 is drawn at the vertical middle of the list area.
				if (i < count)
				{
					GameCanvas.drawSprite(g, arrow, 2, 0, 0, GameCanvas.screenWidth - (arrow.getWidth() >> 1) - 5, top + (h >> 1), Graphics.TOP | Graphics.LEFT);	
				}

				// Frame 1 of the arrow, placed just above frame 0, marks rows scrolled off before
				// firstRow.
				if (firstRow > 0)
				{
					GameCanvas.drawSprite(g, arrow, 2, 1, 0, GameCanvas.screenWidth - (arrow.getWidth() >> 1) - 5, top + (h >> 1) - arrow.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
				}
				
				break;
			}
			case IMAGE:
				if (image != null)
				{
					// Frames are equal slices of the image width, count of them side by side.
					px = space + (image.getWidth() / count);
					dy += 3;
					
					if(singleImage)
					{
						
							paintScreen(g, image.getHeight());
							
						
						px = (GameCanvas.screenWidth - (image.getWidth() / count)) >> 1;
										
						GameCanvas.drawSprite(g, image, count, selected, 0, px, dy, Graphics.TOP | Graphics.LEFT);
											
					}
					else // mainly for multiline non-scrolling views
					{
						int frameWidth = image.getWidth() / count;
						// This local lines is the number of frames per row, not the field of the
						// same name.
						int lines;
						int col;
						
						// at most three images per row
						if((lines = (GameCanvas.screenWidth - (space << 1)) / frameWidth) > 3)
							lines = 3; 
							
						// Row count is count divided by frames per row, rounded up. Six frames of
						// width 30 with space 2 on a 176 pixel screen give (176 - 4) / 30 = 5,
						// capped to 3, so 2 rows.
						int h = count / lines;
						
						if(count % lines != 0)
							h++;
					
						paintScreen(g, image.getHeight() * h);
						
						int frame = 0;
		
						
							for(int j = 0; j < h; j++)
							{
								// The last row holds only the remaining frames.
								if(j == h - 1)
									lines = count - j * lines;
									
								// Centres the row, counting one space per frame: 3 frames of 30
								// plus 2 on 176 pixels give px = (176 - 96) >> 1 = 40.
								px = (GameCanvas.screenWidth - (lines *(frameWidth + space))) >> 1;
								
								for(col = 0; col < lines; col++)
								{
								
									GameCanvas.drawSprite(g, image, count, frame, 0, px, dy, Graphics.TOP | Graphics.LEFT);
									if(frame == selected)
									{
										g.setColor(255, 255, 255);
										
										g.drawRect(px, dy, (image.getWidth() / count) - 1, image.getHeight() - 1);
									}
									
									px += frameWidth + space;
									
									frame++;
								}
								
								dy += image.getHeight() + space;
							}							
					}
				}
				
				break;
			case TEXT:
				paintScreen(g, 0);
								
				// Clips to the area between the content top and the soft key bar, so the rising
				// text is cut off at both ends.
				g.setClip(1, dy + 1, GameCanvas.screenWidth - (BORDER - 1) * 2, GameCanvas.screenHeight - dy - BAR_HEIGHT - 3);
				g.setColor(0x8E5814);
				
				GameCanvas.drawLines(g, lines, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - BAR_HEIGHT + scroll, Graphics.TOP | Graphics.HCENTER);
				

				break;
			case SPLASH:
			
				// State 1 uses a dark background and states 2 and 3 white; any other state keeps
				// the colour last set.
				switch(state)
				{
				case 1:
					g.setColor(0x22263D);
					break;
					
				case 2:
				case 3:
					g.setColor(0xFFFFFF);
					break;
				}
				
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(image,(GameCanvas.screenWidth - image.getWidth()) >> 1, (GameCanvas.screenHeight - image.getHeight()) >> 1, 0);
				
				break;
				
			case RENDER_TEXT:
					
				g.setColor(247,231,198);
				
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - BAR_HEIGHT - 1);				
				g.setColor(0,0,0);
				
				// scrollLines gets the revealed character count, a text box inside a 1 pixel
				// border that ends one line above the bar, and the page picture; each paint where
				// it returns false increments drawn.
				if(!GameCanvas.scrollLines(g, lines, drawn, typed, 1, 1, GameCanvas.screenWidth - 1 * 2, GameCanvas.screenHeight - (1 * 2) - BAR_HEIGHT - GameCanvas.lineHeight, image, pong, 0))
					drawn++;
				
				paintSoftKeys(g);

			break;
			}
	}	
	
	/**
	 * Clears the screen, centres an optional title and a content block of height size in the space
	 * above the bar, draws the soft keys and returns the content top, also left in dy. The title
	 * is rewrapped into lines on every call.
	 */
	public final int paintScreen(Graphics g, int size)
	{		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		dy = GameCanvas.screenHeight;
		
		// number of gaps the free space is divided into
		int gaps;
		// Free space is split into two gaps when there is only content or only a title, three when
		// there are both, and none when there is neither, in which case content starts at top.
		if(size != 0)
		{
			gaps = 2;
			dy -= size;
		} else
			gaps = 0;
		
		if (text != null)
		{	
			if(gaps == 0)
				gaps = 2;
			else
				gaps +=1;
			
			lines = GameCanvas.wrapText(text, GameCanvas.screenWidth - BORDER * 2);
			dy -= lines.length * GameCanvas.lineHeight;
		}
		
		if(visible)
			dy -= BAR_HEIGHT;
		
		dy -= top;
		
		g.setColor(247,231,198);
		g.fillRect(0, top, GameCanvas.screenWidth, GameCanvas.screenHeight - top - BAR_HEIGHT - 1);
		
		if(gaps != 0)
		{
			// Example: 208 pixel screen, lineHeight 14, bar 16, top 0, a one-line title and size
			// 78 leave 208 - 78 - 14 - 16 = 100, so three gaps of 33, the title at 33 and content
			// at 33 + 14 + 33 = 80.
			int gap = dy / gaps;
			
			dy = top + gap;
			
			if (text != null)
			{
				g.setColor(0x8E5814);
				GameCanvas.drawLines(g, lines, GameCanvas.screenWidth >> 1, dy, Graphics.TOP | Graphics.HCENTER);
				
				dy += lines.length * GameCanvas.lineHeight;		
		
				dy += gap;
			}
			
		} else 
			dy = top;
		
			paintSoftKeys(g);
			
		return dy;
	}

	/**
	 * Called by initScreen before setVisible; active returns to true, so only initSplash can stop
	 * the bar from being drawn.
	 */
	final void clearFlags()
	{
	visible = false;
	active = true;
		result = NONE;
	}
	
	/**
	 * Turns soft key codes into result and dispatches at once; a key whose label is null does
	 * nothing, and with the bar hidden no key is handled here.
	 */
	public final void handleKey()
	{
		if (!visible)
			return;
			
		switch (GameCanvas.key)
		{
			case 32:
				// default option (Left soft key)
				if (leftLabel != null)
				{
					result = BUTTON_LEFT;
					handleSelect();
				}
				break;
	
			case 64:
				// cancel option (Right soft key)
				if (rightLabel != null)
				{
					result = BUTTON_RIGHT;
					handleSelect();
				}
				break;
		}
	}
	
	/**
	 * Fills the bar at the bottom and draws the labels on the last text line, the left one at x 4
	 * and the right one right-aligned at screenWidth - 4.
	 */
	public final void paintSoftKeys(Graphics g)
	{
		if(visible) 
		{
			if (!active)
				return;
	
			int labelY = GameCanvas.screenHeight - GameCanvas.lineHeight;
				
			g.setColor(247,239,189);
			g.fillRect(0, GameCanvas.screenHeight - BAR_HEIGHT, GameCanvas.screenWidth, BAR_HEIGHT);
			
			g.setColor(0x8E5814);					
				
			// draw the text labels
			if(leftLabel != null)
				GameCanvas.drawText(g, leftLabel, 4, labelY, Graphics.TOP | Graphics.LEFT);
			
			if(rightLabel != null)	
				GameCanvas.drawText(g, rightLabel, GameCanvas.screenWidth - 4, labelY, Graphics.TOP | Graphics.RIGHT);
		}
	}
	
	/**
	 * Showing the bar discards any pending result, so an earlier press cannot fire on the new
	 * screen.
	 */
	public final void setVisible(boolean isVisible)
	{
		visible = isVisible;
		if (visible)
			result = NONE;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setLeftLabel(String label)
	{
		leftLabel = label;
	}

	public final void setRightLabel(String label)
	{
		rightLabel = label;
	}
	
	/**
	 * Image grid: key 1 moves to the previous frame and key 2 to the next, wrapping at both ends,
	 * and one skipped frame is jumped over. With count 6, key 1 at frame 0 selects 5.
	 */
	public final void moveInGrid()
	{
		if(!interactive || capacity <= 1)
			return;
			
		if(GameCanvas.key == 1)
		{
			selected--;
			if(selected < 0)
				selected = count - 1;
			if (skipped[selected])
				selected--;
			
			if(selected < 0)
				selected = count - 1;	
		}			
		else if(GameCanvas.key == 2)
		{
			selected++;
			if(selected >= count)
				selected = 0;
			if (skipped[selected])
				selected++;
				
			if(selected >= count)
				selected = 0;
		}
	}
	
	/**
	 * List: key 4 moves to the nearest earlier unskipped row and key 8 to the nearest later one,
	 * without wrapping; the window scrolls by one row when the selection leaves it.
	 */
	public final void moveInList()
	{
		if (!interactive || capacity <= 1)
			return;
			
		int previous = selected;
		int tries = 0;
				
		if(GameCanvas.key == 4)
		{
			while (selected > 0)
			{
				selected--;
				if ( ! skipped[selected] )
					break;
			}
			
			if (selected < 0)
				selected = previous;
			
			if (selected - firstRow < 0)
			{
				firstRow--;
				if (firstRow < 0)
				{
					firstRow = 0;
					return;
				}
			}
		}			
		else if(GameCanvas.key == 8)
		{
			while (selected < count - 1)
			{
				selected++;
				if ( ! skipped[selected] )
					break;
			}
			
			// If every later row is skipped, the selection stays where it was.
			if (skipped[selected])
				selected = previous;
				
			// Example: rows 3, firstRow 0, selected 2; key 8 gives selected 3, and 3 - 0 >= 3, so
			// firstRow becomes 1 and rows 1 to 3 show.
			if(selected - firstRow >= rows)
			{
				firstRow++;
				if (firstRow >= count)
				{
					firstRow = count - 1;
					return;
				}
			}
		}
	}
}
