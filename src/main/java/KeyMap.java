/*
 * Translates MIDP key codes into game actions and tracks held keys in the shared static keyMask.
 * configure fixes the codes for the direction, fire and soft keys. The direction and fire tests
 * then accept either that code or the matching keypad digit (2, 8, 4, 6, 5). setKeyBit and
 * clearKeyBit set or clear bits for a code. The layout is: bit 0 up, 1 down, 2 left, 3 right, 4
 * fire, 5 to 14 digits 0 to 9, 15 star, 16 pound, 17 left soft, 18 right soft.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMap
{
	private static int upCode;
	private static int downCode;
	private static int leftCode;
	private static int rightCode;
	private static int fireCode;

	/**
	 * These placeholder values apply only until configure replaces them.
	 */
	private static int leftSoftKey =1000;
	private static int rightSoftKey = 2000;

	public static int keyMask;
	
	public static void configure(Canvas canvas)
	{
		// The canvas is only checked for null; every code below is a fixed negative value.
		if (canvas == null) throw new IllegalArgumentException("canvas");

		leftSoftKey = -6;
    rightSoftKey = -7;

		upCode = -1;
		downCode = -2;
		leftCode = -3;
		rightCode = -4;
		fireCode = -5;
	}
	
	public final static boolean isUp(int keyCode)
	{
		// Direction and fire codes stay 0 until configure runs, so rejecting 0 stops that default
		// from matching.
		if (keyCode == 0) return false;
		if (keyCode == upCode) return true;
		if (keyCode == Canvas.KEY_NUM2)	return true;
		return false;
	}

	public final static boolean isDown(int keyCode)
	{
		if (keyCode == 0) return false;		
		if (keyCode == downCode) return true;
		if (keyCode == Canvas.KEY_NUM8) return true;
		return false;
	}

	public final static boolean isLeft(int keyCode)
	{
		if (keyCode == 0) return false;		
		if (keyCode == leftCode) return true;
		if (keyCode == Canvas.KEY_NUM4) return true;
		return false;
	}

	public final static boolean isRight(int keyCode)
	{
		if (keyCode == 0) return false;		
		if (keyCode == rightCode) return true;
		if (keyCode == Canvas.KEY_NUM6) return true;
		return false;
	}

	public final static boolean isFire(int keyCode)
	{
		if (keyCode == 0) return false;		
		if (keyCode == fireCode) return true;
		if (keyCode == Canvas.KEY_NUM5) return true;
		return false;
	}

  public final static boolean isLeftSoftKey (int keyCode)
  {
    if (keyCode == 0) return false;
    if (keyCode == leftSoftKey) return true;
    return false;
  }

  public final static boolean isRightSoftKey (int keyCode)
  {
    if (keyCode == 0) return false;
    if (keyCode == rightSoftKey) return true;
    return false;
  }

  public static final int getLeftSoftKey ()
  {
    return leftSoftKey;
  }

  public static final int getRightSoftKey ()
  {
    return rightSoftKey;
  }

  public static int setKeyBit (int keyCode)
  {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) //0..9 keys
		{
			// Digits map in order from bit 5; for example, KEY_NUM3 minus KEY_NUM0 is 3, giving
			// bit 8.
			keyMask |= 1 << ((keyCode - Canvas.KEY_NUM0) + 5);
		}
		else if (keyCode == Canvas.KEY_STAR) //* key
		{
			keyMask |= 1 << 15;
		}
		else if (keyCode == Canvas.KEY_POUND) //# key
		{
			keyMask |= 1 << 16;
		}
    else if (isLeftSoftKey (keyCode))
    {
      keyMask |= 1 << 17;
    }
    else if (isRightSoftKey (keyCode))
    {
      keyMask |= 1 << 18;
    }

		// Keypad digits 2, 4, 5, 6 and 8 also set an action bit, so KEY_NUM5 sets bits 10 and 4.
		// Fire is tested first, so a code sets at most one action bit.
		if (isFire(keyCode)) //if the FIRE key is pressed
		{
			keyMask |= 1 << 4;
		}
		else
		{
			if (isLeft(keyCode))
				keyMask |= 1 << 2;
			else if (isRight(keyCode))
				keyMask |= 1 << 3;
			else if (isUp(keyCode))
				keyMask |= 1;
			else if (isDown(keyCode))
				keyMask |= 1 << 1;
		}
		// Returns the whole mask after the change; an unrecognized code leaves it unchanged.
		return keyMask;
  }

	public static int clearKeyBit (int keyCode)
	{
		// This mirrors setKeyBit branch for branch, so releasing a key clears exactly the bits its
		// press set.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) //0..9 keys
		{
			keyMask &= ~(1 << ((keyCode - Canvas.KEY_NUM0) + 5));
		}
		else if (keyCode == Canvas.KEY_STAR) //* key
    {
			keyMask &= ~(1 << 15);
		}
    else if (keyCode == Canvas.KEY_POUND) //# key
    {
			keyMask &= ~(1 << 16);
		}
    else if (isLeftSoftKey (keyCode))
    {
      keyMask &= ~(1 << 17);
    }
    else if (isRightSoftKey (keyCode))
    {
      keyMask &= ~(1 << 18);
    }

		if (isFire(keyCode)) //if the FIRE key is released
    {
			keyMask &= ~(1 << 4);
		}
		else
		{
			if (isLeft(keyCode))
				keyMask &= ~(1 << 2);
			else if (isRight(keyCode))
				keyMask &= ~(1 << 3);
			else if (isUp(keyCode))
				keyMask &= ~(1);
			else if (isDown(keyCode))
				keyMask &= ~(1 << 1);
		}
		return keyMask;
	}
}
