package unnamed;

import screens.GameMIDlet;

/**
 * Message box that shows a header and a body of text built from two entries.
 */
public final class AlignedMessageBox extends ScrollScreen
{
	/** Body of the message. */
	private final WrappedText body;

	/** The names of the two entries. */
	private final String firstText, secondText;

	/** The labels shown next to the values in the body. */
	private final String firstLabel, secondLabel;

	/** The pair of values shown in the body. */
	private final short[] coords;

    /**
     * Constructor. Builds the header from the given kinds and adds an empty
     * body below it.
     * @param explanation Selects the first line of the header.
     * @param direction Selects the optional second line of the header.
     * @param first The first entry.
     * @param second The second entry.
     * @param coords The pair of values shown in the body.
     */
    public AlignedMessageBox(byte explanation, byte direction, PlayerState first,
			PlayerState second, short[] coords)
    {
        // Two children are reserved: the header block and the body block added below.
        super(2);
        this.firstText = first.getName();
        this.secondText = second.getName();
        // The labels shown beside the values are the entry names themselves, so both body modes
        // print the same two names.
        this.firstLabel = firstText;
        this.secondLabel = secondText;
        this.coords = coords;

        // Build the template for the message.
        StringBuffer template = new StringBuffer("<ALN_H>");
        // Every header starts with string 86; an explanation outside -4, 0, 1 or 2 adds no line
        // after it.
        template.append(GameMIDlet.getString(86));
        // Add the line that belongs to the given explanation.
        switch (explanation)
        {
   			case -4:
   			{
				template.append(GameMIDlet.getString(148));
        		break;
        	}
			case 0:
			{
				template.append(GameMIDlet.getString(49));
        		break;
        	}
        	case 1:
			{
				template.append(GameMIDlet.getString(50));
        		break;
        	}
        	case 2:
        	{
				template.append(GameMIDlet.getString(51));
        		break;
			}
		}
		// Ends the explanation line even when no explanation matched, so the header always has at
		// least one line.
		template.append('\n');
		// Pick the optional line that belongs to the given direction.
		int directionID = -1;
		switch (direction)
		{
			case -1:
    		{
    			directionID = 87;
    			break;
    		}
    		case 0:
    		case 1:
    		case 2:
    		case 3:
    		case 4:
    		case 5:
    			// Maps directions 0 to 5 onto strings 88 to 93, e.g. direction 3 gives 91.
    			directionID = 88 + (direction - 0);
    			break;
    		case 6:
    		case 7:
    		case 8:
    			// Maps directions 6 to 8 onto strings 95 to 97, skipping 94, e.g. direction 7
    			// gives 96.
    			directionID = 95 + (direction - 6);
    			break;
    	    default:
    	    	directionID = -1;
    	    	break;
		}
		// Any unlisted direction leaves -1, so the second header line is simply omitted.
		if (directionID > 0)
		{
			template.append(GameMIDlet.getString(directionID));
			template.append('\n');
		}
		// The blank line separates the header from the body.
		template.append('\n');
		WrappedText paragraphs = new WrappedText(GameMIDlet.getFont(1),
				template.toString(), GameScreen.screenWidth, null);
		add(paragraphs);
		// The body is placed right below the header.
		body = new WrappedText(GameMIDlet.getFont(1),
				null, GameScreen.screenWidth, null);
		// The body's y is fixed here from the header height; a later header change would not move
		// it.
		body.setPosition(0, paragraphs.getHeight2());
		add(body);
    }

    /**
     * Fills the body with the text for the given selection and resizes the box.
     * @param selected 0 shows both names, 1 shows the values with the labels.
     */
    public final void refreshText(byte selected)
    {
		int j = 0;
		StringBuffer template = new StringBuffer("<ALN_H>");
		// Any selection other than 0 or 1 sets the body to just the alignment tag.
		switch (selected)
		{
			case 0:
			{
				template.append(firstText);
				template.append("\nX\n");
				template.append(secondText);
				template.append("\n\n");
				break;
			}
			case 1:
			{
				template.append(GameMIDlet.getString(102));
				template.append('\n');
				template.append(firstLabel);
				template.append(' ');
				// Needs at least two values in coords; fewer throws
				// ArrayIndexOutOfBoundsException.
				template.append(coords[j++]);
				template.append(" X ");
				template.append(coords[j++]);
				template.append(' ');
				template.append(secondLabel);
				template.append("\n\n");
				break;
			}
		}
		body.setText(template.toString());
		body.setSize(GameScreen.screenWidth, body.measureHeight());
		// The box height runs from its top to the bottom of the body, so it grows and shrinks with
		// the body text.
		setSize(GameScreen.screenWidth, body.getY() + body.getHeight2());
		// Places the box fully above the origin, with its bottom edge at y = 0.
		setPosition(0, -size.y);
	}
}
