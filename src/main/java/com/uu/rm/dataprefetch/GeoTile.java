package com.uu.rm.dataprefetch;

import com.uu.common.geometry.bean.GeoRect;

import java.util.ArrayList;
import java.util.List;

public class GeoTile {

    /**
     * column number
     */
    public int column;

    /**
     * row number
     */
    public int row;

    /**
     * @return the longitude of the tile's west edge
     */
    public final double getLongitude() {
        // Example: column 2 gives 184320000 + 2 × 36000 = 184392000. tilesCovering inverts this.
        return 36000 * column + 184320000;
    }

    /**
     * @return the latitude of the tile's south edge
     */
    public final double getLatitude() {
        return row * 24000 + 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            GeoTile tile = (GeoTile)o;
            
            return (tile.column == this.column && tile.row == this.row);
        }
    }
    
    /**
     * Get the Tiles that covered by a geo-graphical rectangle
     * 
     * @param extent : geo-graphical rectangle
     * @return List<GeoTile> Tiles
     */
    public static List<GeoTile> tilesCovering(GeoRect extent) {

        List<GeoTile> tiles = new ArrayList<GeoTile>();

        // These offsets use the same origin as getLongitude and getLatitude. floor rounds negative
        // offsets down rather than toward zero, and an edge lying on a boundary falls into the
        // tile that starts there.
        double westDiff = extent.getLeft() - 184320000;
        double southDiff = extent.getBottom() + 0;

        double eastDiff = extent.getRight() - 184320000;
        double northDiff = extent.getTop() + 0;

        // calculate the column and row numbers of the tiles that the given
        // extent covered
        int westColumn = (int)(Math.floor(westDiff / 36000.0));
        int eastColumn = (int)(Math.floor(eastDiff / 36000.0));
        int southRow = (int)(Math.floor(southDiff / 24000.0));
        int northRow = (int)(Math.floor(northDiff / 24000.0));

        // calculate the horizontal and vertical tiles count of the tiles that
        // the given extent covered
        short horizontalCount = (short)(eastColumn - westColumn + 1);
        short verticalCount = (short)(northRow - southRow + 1);

        // Tiles are listed column by column, south to north within each. Example: left 184320000
        // and right 184392000 give columns 0 to 2. An inverted extent yields an empty list.
        for (int i = 0; i < horizontalCount; i++) {
            for (int j = 0; j < verticalCount; j++) {
                GeoTile geoTile = new GeoTile();
                geoTile.column = westColumn + i;
                geoTile.row = southRow + j;

                tiles.add(geoTile);
            }
        }

        return tiles;
    }

}
