/*
 * Presents source text at full length with a masking character in every position, except the last
 * one while the owning field has focus.
 */
package kr.co.belratix.smhplib.jni.view;

class PasswordCharSequence implements CharSequence
{
    final EditTextEx editText;
    private CharSequence mSource;

    public PasswordCharSequence(EditTextEx editText, CharSequence source)
    {
        super();
        this.editText = editText;
        mSource = source;
    }

    // Only the last character stays visible while the field is focused
    public char charAt(int index)
    {
        if (editText.isFocused() && index == (mSource.length() - 1))
            return mSource.charAt(index);

        return (char)0x25CF;
    }

    public int length()
    {
        return mSource.length();
    }

    public CharSequence subSequence(int start, int end)
    {
        // Copies through charAt, so sub-sequences carry the same masking.
        return new StringBuilder(this).subSequence(start, end);
    }
}
