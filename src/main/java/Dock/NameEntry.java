package Dock;

public final class NameEntry
{
    // the letters printed on the phone's keys '0'..'9'
    private static final String[] keyLetters = {
        "0", "1", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
    static char[] chars = { '_', '_', '_', '_', '_', '_' }; // the name, '_' past its end
    static int length = 0; // letters in the name
    static long lastTime = 0L; // time of the last key
    static boolean visible = false; // the last letter is still open to change

    // multi-tap: the same key again while the letter is open steps through its letters, else adds a letter
    static void input(int keyCode)
    {
        String letters = keyLetters[keyCode - '0'];
        int at = length > 0 ? letters.indexOf(chars[length - 1]) : -1;
        if(visible && at != -1)
            chars[length - 1] = letters.charAt((at + 1) % letters.length());
        else if(length < chars.length)
            chars[length++] = letters.charAt(0);
        else
            return;
        visible = true;
        lastTime = System.currentTimeMillis();
    }

    static void backspace()
    {
        if(length > 0)
            chars[--length] = '_';
        visible = false;
    }
}
