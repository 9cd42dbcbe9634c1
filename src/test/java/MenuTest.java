import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    private Phone phone;
    private Hra hra;

    @Before
    public void startPhone() throws Exception
    {
        phone = new Phone();
        hra = phone.hra;
        phone.frames(12);
    }

    @Test
    public void startReachesTitleMenuAndMovesHighlightOneStepPerPress() throws Exception
    {
        assertEquals(0, hra.stav);
        assertEquals(0, hra.vyber_menu);
        phone.canvas.keyPressed(-2);
        phone.frames(5);
        phone.canvas.keyReleased(-2);
        phone.frames(1);
        assertEquals(1, hra.vyber_menu);
        phone.press(56);
        phone.press(-2);
        phone.press(-2);
        assertEquals(3, hra.vyber_menu);
        phone.press(-1);
        assertEquals(2, hra.vyber_menu);
    }

    @Test
    public void exitEntryEndsTheMidlet() throws Exception
    {
        for (int i = 0; i < 3; i++)
            phone.press(-2);
        phone.press(53);
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
