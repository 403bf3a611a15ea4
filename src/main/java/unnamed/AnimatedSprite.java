package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite extended with the capability to sequentially animate its frames.
 * 
 * The largest frame dimension is used as the size of the sprite.
 */
public class AnimatedSprite extends Widget implements Updatable
{
	protected final Image[] frames;
	protected final Point[] offsets;
	protected final byte[][] frameSequences;
	protected final short[][] frameDurations;

	protected byte[] sequence;
	protected byte currentSequence;

	protected byte currentFrame;
	protected byte sequencePosition;
	protected Image currentImage;

	protected short elapsed;
	protected short frameTime;

	protected ActionListener listener;
	protected int listenerData;

	public AnimatedSprite(String dataPath, String imagePrefix)
	{
		this(dataPath, imagePrefix, null);
	}

	public AnimatedSprite(String dataPath, String imagePrefix, ColorPair[] replaceColors)
	{
		this(new AnimationLoader(dataPath, imagePrefix, replaceColors));
	}

	private AnimatedSprite(AnimationLoader loader)
	{
		this(AnimationLoader.imagesOf(loader),
				AnimationLoader.frameOffsetsOf(loader),
				AnimationLoader.dataArraysOf(loader),
				AnimationLoader.delayArraysOf(loader));

		setSize(AnimationLoader.spriteSizeOf(loader));
	}

	public AnimatedSprite(AnimatedSprite source)
	{
		this(source.frames, source.frameSequences, source.frameDurations);
		setSize(source.getSize());

		int transform = source.getTransform();
		// The anchor is reset so the copied offsets are the untransformed ones; the source
		// transform is restored afterwards.
		source.setAnchor(0);

		for(int i = 0; i < offsets.length; i++)
		{
			// copy the untransformed offsets of each frame
			offsets[i] = new Point(source.offsets[i]);
		}

		source.setAnchor(transform);
	}

	public AnimatedSprite(Image[] frames, byte[][] frameSequences, short[][] frameDurations)
	{
		this(frames, new Point[frames.length], frameSequences, frameDurations);

		// every frame starts at the box's origin
		for(int i = 0; i < offsets.length; i++)
		{
			offsets[i] = new Point();
		}
	}

	public AnimatedSprite(Image[] frames, Point[] offsets, byte[][] frameSequences, short[][] frameDurations)
	{
		this.frames = frames;
		this.offsets = offsets;

		this.frameSequences = frameSequences;
		this.frameDurations = frameDurations;

		// Sequence 0 must exist, and its first frame sets the initial image and duration.
		setSequence(0); // default animation

		// use the largest frame dimension as the size of the sprite
		for(byte i = 0; i < frames.length; i++)
		{
			Image frame = frames[i];

			if(frame.getWidth() > size.x)
				size.x = frame.getWidth();

			if(frame.getHeight() > size.y)
				size.y = frame.getHeight();
		}

		setSize(size); // use new size with the same offsets
	}

	protected void paintContent(Graphics g)
	{
		// draw the current frame
		if(transform == 0)
		{
			g.drawImage(currentImage, scratchPoint.x + offsets[currentFrame].x, scratchPoint.y + offsets[currentFrame].y, 0);
		}
		else
		{
			g.drawRegion(currentImage,
						0, 0, currentImage.getWidth(), currentImage.getHeight(),
						spriteTransform,
						scratchPoint.x + offsets[currentFrame].x, scratchPoint.y + offsets[currentFrame].y,
						0);
		}
	}

	public void update(int delta)
	{
		// A frame duration of zero or below holds the frame without advancing.
		if(frameTime > 0)
		{
			elapsed += delta;

			// Only one frame advances per update, even when delta covers several durations; the
			// extra time stays in elapsed.
			if(elapsed >= frameTime)
			{
				// advance to the next frame
				elapsed -= frameTime;

				nextFrame();

				// notify the listener when the sequence starts over
				if(sequencePosition == 0)
				{
					if(listener != null)
					{
						listener.onAction(listenerData, currentSequence);
					}
				}
			}
		}
	}

	public void nextFrame()
	{
		if(sequencePosition < sequence.length - 1)
		{
			setFrame(sequencePosition + 1);
		}
		else
		{
			setFrame(0);
		}
	}

	public void previousFrame()
	{
		if(sequencePosition > 0)
		{
			setFrame(sequencePosition - 1);
		}
		else
		{
			setFrame(sequence.length - 1);
		}
	}

	/**
	 * Index is a position within the current sequence, not a frame number; durations are indexed
	 * by sequence and position.
	 */
	public void setFrame(int index)
	{
		sequencePosition = (byte)index;
		currentFrame = sequence[sequencePosition];
		currentImage = frames[currentFrame];

		frameTime = frameDurations[currentSequence][sequencePosition];
	}

	public void setSequence(int sequenceIndex)
	{
		currentSequence = (byte)sequenceIndex;
		sequence = frameSequences[currentSequence];
		
		setFrame(0); // restart at the first frame
		elapsed = 0; // reset the elapsed time
	}

	public final byte getSequence()
	{
		return currentSequence;
	}

	public final void setListener(ActionListener listener, int data)
	{
		this.listener = listener;
		listenerData = data;
	}

	// If flipped, the offsets are modified to the new orientation.
	public boolean setFlip(int flip)
	{
		// The low two bits hold the flip state and the bits in mask 0x1C hold the rotation.
		int currentFlip = transform & 0x03;
		int newFlip = currentFlip ^ (flip & 0x03);

		if((newFlip & 2) != (currentFlip & 2)) // flipped X
		{
			setOffset(size.x - offset.x, offset.y); // flip the offset

			for(int i = 0; i < offsets.length; i++)
			{
				// Mirrors each frame offset inside the sprite box, taking that frame's own width
				// into account.
				offsets[i].x = size.x - offsets[i].x - frames[i].getWidth();
			}
		}

		if((newFlip & 1) != (currentFlip & 1)) // flipped Y
		{
			setOffset(offset.x, size.y - offset.y); // flip the offset

			for(int i = 0; i < offsets.length; i++)
			{
				offsets[i].y = size.y - offsets[i].y - frames[i].getHeight();
			}
		}

		transform = (transform & 0x1C) | newFlip;
		updateSpriteTransform();

		return true;
	}

	// Rotates the sprite by the given rotation bits, keeping its absolute position.
	public boolean setTransform(int newOrientation)
	{
		int newRot = newOrientation & 0x1C;
		
		Point center = new Point(getAbsolutePosition());

		switch (newRot)
		{
		case 4:
			for (int i = 0; i < offsets.length; i++)
			{
			}
			
			setOffset(size.y - offset.y, offset.x);
			setSize(size.y, size.x);
			break;

		case 8:
			setOffset(size.x - offset.x, size.y - offset.y);
			break;

		case 16:
			setOffset(offset.y, size.x - offset.x); // transform offsets
			setSize(size.y, size.x);
			break;

		default:
			return true;
		}

		// determine the resulting rotation
		int oldRot = transform & 0x1C;
		int result = oldRot;

		// A current rotation outside 0, 4, 8 and 16 returns false after the offset and size were
		// already changed.
		switch (oldRot)
		{
		case 0:
			result = newRot;
			break;

		case 4:
			switch (newRot)
			{
			case 4:
				result = 8;
				break;
				
			case 8:
				result = 16;
				break;
				
			case 16:
				result = 0;
				break;
				
			default:
				result = oldRot;
				break;
			}
			
			break;
			
		case 8:
			switch(newRot)
			{
			case 4:
				result = 16;
				break;
				
			case 8:
				result = 0;
				break;
				
			case 16:
				result = 4;
				break;
				
			default:
				result = oldRot;
				break;
			}
			
			break;
			
		case 16:
			switch (newRot)
			{
			case 4:
				result = 0;
				break;
				
			case 8:
				result = 4;
				break;
				
			case 16:
				result = 8;
				break;
				
			default:
				result = oldRot;
				break;
			}
			
			break;

		default:
			return false;
		}

		// Moves the sprite so that its anchor stays at the absolute position taken before
		// rotating.
		setPosition(center.x - offset.x, center.y - offset.y); // adjust position as in change size
		transform = (transform & 0x03) | result; // resulting orientation
		
		updateSpriteTransform();
		return true;
	}

}
