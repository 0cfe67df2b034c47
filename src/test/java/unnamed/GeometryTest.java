package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 256-unit angle system shared by the camera pan, the rope swing and the chain, and boxes. */
public class GeometryTest {

  @Test
  public void oneAngleSystemWithYDown() {
    assertEquals(0, Geometry.angleOf(10, 0));
    assertEquals(64, Geometry.angleOf(0, 10)); // straight down
    assertEquals(128, Geometry.angleOf(-10, 0));
    assertEquals(192, Geometry.angleOf(0, -10));
    assertEquals(32, Geometry.angleOf(7, 7));
    assertEquals(1280, Geometry.polarY(1280, 64)); // rope hanging straight down
    assertEquals(0, Geometry.polarX(1280, 64));
    assertEquals(-1280, Geometry.polarX(1280, 128));
    // a pan towards (-300, 400) moves that way at the given speed
    int a = Geometry.angleOf(-300 << 8, 400 << 8);
    int vx = Geometry.scaleCos(1280, a), vy = Geometry.scaleSin(1280, a);
    assertTrue(Math.abs(vx + 768) < 20 && Math.abs(vy - 1024) < 20);
    assertEquals(256, Geometry.trigValue(0, 90));
    assertEquals(-256, Geometry.trigValue(0, -90));
    assertEquals(256, Geometry.trigValue(1, 720));
    assertEquals(0, Geometry.trigValue(1, 450));
  }

  @Test
  public void distanceRandomAndBoxes() {
    assertEquals(5, Geometry.distance(-3, 4));
    assertEquals(500000, Geometry.distance(300000, 400000));
    boolean lo = false, hi = false;
    for (int i = 0; i < 500; i++) {
      int r = Geometry.random(0, 2);
      assertTrue(r >= 0 && r <= 2);
      lo |= r == 0;
      hi |= r == 2;
    }
    assertTrue(lo && hi);
    short[] a = { 0, 0, 10, 10 };
    assertTrue(Geometry.intersects(a, new short[] { 9, 9, 20, 20 }));
    assertFalse(Geometry.intersects(a, new short[] { 10, 0, 20, 10 })); // edges only touch
    assertFalse(Geometry.intersects(a, new short[] { 5, 5, 5, 8 })); // empty box
    assertTrue(Geometry.contains(a, 10, 0));
    assertFalse(Geometry.contains(a, 11, 5));
  }
}
