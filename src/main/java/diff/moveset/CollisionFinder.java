/*
 * Measures how much of each ITEM tag in an RPP project falls inside a time region, as a fraction
 * of the item's length. The tags and the PROJOFFS offset are read once in the constructor, so
 * findCollisions can run for many regions. Each run stores the fraction on a new RegionTag per tag
 * and returns those with a positive fraction.
 */
package diff.moveset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import audio.rpp.RppAttribute;
import audio.rpp.RppProject;
import audio.rpp.RppTag;

import org.jscience.mathematics.number.Rational;

public class CollisionFinder {

    private RppProject project;
    private List<RppTag> tags;
    // Item positions count from the project start (PROJOFFS); edits count in absolute time.
    private double projectOffset;

    public CollisionFinder(RppProject project) {
        this.project = project;
        tags = project.findTagsByName("ITEM");
        RppAttribute offset = project.getRoot().findAttribute("PROJOFFS");
        projectOffset = offset != null ? offset.getFirstParam().asDouble() : 0;
    }

    public List<RegionTag> findCollisions(Region region) {
        Rational r1 = region.getStart();
        Rational r2 = region.getEnd();
        List<RegionTag> affected = new ArrayList<>();

        for (RppTag tag : tags) {
            // Clamp the item's start and end to the region.
            RegionTag item = new RegionTag(tag, region);
            Rational p1 = RationalConverter.toRational(projectOffset + item.getPosition());
            Rational d1 = RationalConverter.toRational(item.getLength());
            Rational p2 = p1.plus(d1);
            if (p1.isLessThan(r1)) p1 = r1;
            if (p2.isGreaterThan(r2)) p2 = r2;

            // Collisions = (p2 - p1) / (d1); an item with no length collides with nothing
            Rational collision = d1.isZero() ? Rational.ZERO : p2.minus(p1).divide(d1);
            item.setCollision(collision.doubleValue());

            // Example: an item at 2 with length 4 in region 3..10 clamps to 3..6, giving 3/4. An
            // item at 12 with length 2 gives p1 12 and p2 10, a negative fraction, so it is left
            // out.
            if (collision.isPositive()) {
                System.out.println("Collision=" + collision.floatValue());
                affected.add(item);
            }
        }

        // Sort the items by position.
        Collections.sort(affected, new Comparator<RegionTag>() {
            @Override
            public int compare(RegionTag o1, RegionTag o2) {
                // Orders ascending by project-relative position; Collections.sort is stable, so
                // items at the same position keep tag order.
                return o1.getPosition() == o2.getPosition() ? 0 :
                    (o1.getPosition() > o2.getPosition() ? 1 : -1);
            }
        });

        return affected;
    }

}
