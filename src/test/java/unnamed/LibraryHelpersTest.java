/*
 * Robolectric tests, run under the legacy graphics mode, for several helpers. They cover a
 * rounded-corner path builder, checked by filling its Path into a Region, and Jackson value nodes
 * written through a real generator. They also cover a root-name cache, a callback dispatcher that
 * picks its action by kind, Parcelable lists sent through a Parcel twice, and a spinner selection
 * listener. Each test builds its objects directly and checks their visible results.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LibraryHelpersTest {

    /**
     * Fills the path into a region clipped to (-10, -10, 200, 200), which holds the 100 x 60
     * bounds whole, so contains() tests whether a point lies inside the outline.
     */
    private static Region fill(Path path) {
        Region region = new Region();
        region.setPath(path, new Region(-10, -10, 200, 200));
        return region;
    }

    @Test
    public void buildPathOutlinesTheBoundsWithRoundedCornersAndRecordsShadows() {
        RectF bounds = new RectF(0, 0, 100, 60);
        ShapeAppearance shape = new ShapeAppearance(new AbsoluteCornerSize(10f), new CornerTreatment(), new Object());
        ShapePathProvider provider = new ShapePathProvider();
        // shadowFlags starts non-empty, and the build is expected to empty it.
        provider.shapeState.shadowFlags.set(0, 8);
        Path path = new Path();
        new CornerPathBuilder().buildPath(shape, null, 90f, bounds, provider, path);

        RectF outline = new RectF();
        path.computeBounds(outline, true);
        // Rounding the corners leaves the bounding box at the full rectangle.
        assertArrayEquals(new float[] {0, 0, 100, 60},
                new float[] {outline.left, outline.top, outline.right, outline.bottom}, 1e-3f);
        Region region = fill(path);
        assertTrue(region.contains(50, 30));
        // Points just inside the middle of each edge are filled.
        assertTrue(region.contains(50, 1) && region.contains(1, 30) && region.contains(98, 30) && region.contains(50, 58));
        // For a circular corner of radius 10, the point (1, 1) lies about 12.7 from the centre
        // (10, 10), and (98, 58) lies about 11.3 from (90, 50), so both are outside.
        assertFalse(region.contains(1, 1) || region.contains(98, 1) || region.contains(98, 58) || region.contains(1, 58));

        assertTrue(provider.shapeState.shadowFlags.isEmpty());
        // Every corner and every edge gets a shadow with recorded operations.
        for (int i = 0; i < 4; i++) {
            assertFalse(((TransformedShadowSegment) provider.shapeState.cornerShadows[i]).operations.isEmpty());
            assertFalse(((TransformedShadowSegment) provider.shapeState.edgeShadows[i]).operations.isEmpty());
        }

        // Sizes given to buildPath replace the appearance's: zero gives square corners.
        new CornerPathBuilder().buildPath(shape, new float[] {0, 0, 0, 0}, 90f, bounds, null, path);
        assertTrue(fill(path).contains(1, 1));
    }

    @Test
    public void valueNodesWriteTheirValueAndCompareByValue() throws Exception {
        StringWriter out = new StringWriter();
        JsonGenerator json = new ObjectMapper().getFactory().createGenerator(out);
        json.writeStartArray();
        // A StringValueNode that holds null writes JSON null, as the expected array shows.
        new StringValueNode("text").serialize(json, null);
        new StringValueNode(null).serialize(json, null);
        BooleanValueNode.TRUE.serialize(json, null);
        new BooleanValueNode(false).serialize(json, null);
        json.writeEndArray();
        json.close();
        assertEquals("[\"text\",null,true,false]", out.toString());

        assertEquals(JsonToken.VALUE_STRING, StringValueNode.fromString("a").asToken());
        assertEquals(JsonToken.VALUE_TRUE, BooleanValueNode.TRUE.asToken());
        assertEquals(JsonToken.VALUE_FALSE, BooleanValueNode.FALSE.asToken());
        assertNull(StringValueNode.fromString(null));
        // The empty string maps to the shared EMPTY instance, and null maps to no node at all.
        assertSame(StringValueNode.EMPTY, StringValueNode.fromString(""));
        assertEquals(new StringValueNode("a"), StringValueNode.fromString("a"));
        // A StringValueNode hashes as its string. Both node types compare by value, not by
        // identity.
        assertEquals("a".hashCode(), new StringValueNode("a").hashCode());
        assertNotEquals(new StringValueNode("a"), new StringValueNode("b"));
        assertEquals(BooleanValueNode.TRUE, new BooleanValueNode(true));
        assertNotEquals(BooleanValueNode.TRUE, BooleanValueNode.FALSE);
        assertEquals(BooleanValueNode.TRUE.hashCode(), new BooleanValueNode(true).hashCode());
    }

    /**
     * Declares the root name "box". Plain declares none and falls back to its simple class name.
     */
    @JsonRootName("box")
    static class Boxed {
    }

    static class Plain {
    }

    @Test
    public void findRootNameGivesTheDeclaredOrSimpleNameAndCachesIt() {
        ClassNameCache cache = new ClassNameCache();
        MapperConfig<?> config = new ObjectMapper().getSerializationConfig();
        PropertyName boxed = cache.findRootName(Boxed.class, config);
        assertEquals("box", boxed.getSimpleName());
        assertEquals("Plain", cache.findRootName(Plain.class, config).getSimpleName());
        // The third call passes a null config yet gets the same PropertyName back, so the result
        // comes from the cache, keyed by class.
        assertSame(boxed, cache.findRootName(Boxed.class, null));
    }

    @Test
    public void dispatchResumeRunsItsKindsAction() {
        List<Throwable> handed = new ArrayList<>();
        Throwable failure = new IllegalStateException();
        // Kind 0 hands the throwable to the ThrowableHandler, and invoke returns Unit.INSTANCE.
        assertSame(Unit.INSTANCE, new CallbackDispatcher(0, (ThrowableHandler) handed::add).invoke(failure, null, null));
        assertEquals(List.of(failure), handed);

        Handle handle = new Handle();
        // The mutex starts locked and owner is set, so the dispatcher is expected both to clear
        // owner and to unlock.
        assertTrue(handle.mutex.tryLock(null));
        handle.owner = "holder";
        assertSame(Unit.INSTANCE, new CallbackDispatcher(handle, new Node()).invoke(null, null, null));
        assertNull(handle.owner);
        assertFalse(handle.mutex.isLocked());

        int[] runs = {0};
        // Kind 2 runs the Action once.
        new CallbackDispatcher(2, (Action) () -> runs[0]++).invoke(null, null, null);
        assertEquals(1, runs[0]);
    }

    @Test
    public void parcelableListsComeBackEqualThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // The string list goes in before the typed list, which is the order in which the CREATOR
        // reads them back.
        parcel.writeStringList(List.of("a", "b"));
        parcel.writeTypedList(List.of(new ParcelableItem("x"), new ParcelableItem("y")));
        parcel.setDataPosition(0);
        ParcelableLists lists = ParcelableLists.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Parcel again = Parcel.obtain();
        // A second round trip checks that writeToParcel writes in the same order that the CREATOR
        // reads.
        lists.writeToParcel(again, 0);
        again.setDataPosition(0);
        ParcelableLists back = ParcelableLists.CREATOR.createFromParcel(again);
        again.recycle();
        assertEquals(List.of("a", "b"), back.strings);
        assertEquals(2, back.items.size());
        assertEquals("x", ((ParcelableItem) back.items.get(0)).value);
        assertEquals("y", ((ParcelableItem) back.items.get(1)).value);
    }

    @Test
    public void spinnerSelectionUnhidesTheListForARealPosition() {
        ListPopup popup = new ListPopup();
        SpinnerSelectionListener listener = new SpinnerSelectionListener(popup);
        // This call comes before dropDownList exists, so the listener is expected to cope with no
        // list.
        listener.onItemSelected(null, null, 1, 1);
        popup.dropDownList = new DropDownList(RuntimeEnvironment.getApplication());
        popup.dropDownList.setListSelectionHidden(true);
        // Position -1 leaves the selection hidden. A real position, 2, shows it again.
        listener.onItemSelected(null, null, -1, -1);
        assertTrue(popup.dropDownList.listSelectionHidden);
        listener.onItemSelected(null, null, 2, 2);
        assertFalse(popup.dropDownList.listSelectionHidden);
    }
}
