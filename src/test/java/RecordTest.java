/*
 * Writes three ints with writeRecordInt, saves them as record 5 twice, then reads them with
 * readRecordInt. The second save replaces the first, so 4 comes back and not 3, and openRecordRead
 * returns null before any save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RecordTest extends GameHarness
{
    @Test
    public void writtenIntsReadBackAndAMissingRecordIsNull() throws Exception {
        this.start();
        assertNull(this.game.openRecordRead(5));
        for (int round = 0; round < 2; ++round) {
            // Twelve bytes for three ints, with the write position reset each round.
            BaseCanvas.recordBuffer = new byte[12];
            BaseCanvas.recordWritePos = 0;
            BaseCanvas.writeRecordInt(3 + round);
            BaseCanvas.writeRecordInt(-2);
            // -2 and 70000 check that negative values and values above 16 bits come back whole.
            BaseCanvas.writeRecordInt(70000);
            this.game.saveRecord(5, BaseCanvas.recordBuffer);
        }
        // The read position is reset before reading from the start.
        BaseCanvas.recordReader = this.game.openRecordRead(5);
        BaseCanvas.recordReadPos = 0;
        assertEquals(4, BaseCanvas.readRecordInt());
        assertEquals(-2, BaseCanvas.readRecordInt());
        assertEquals(70000, BaseCanvas.readRecordInt());
    }
}
