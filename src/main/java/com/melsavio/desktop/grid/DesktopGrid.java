package com.melsavio.desktop.grid;

import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.Toast;

import com.melsavio.launcher.db.DesktopItemStore;
import com.melsavio.launcher.ui.DesktopFragment;
import com.melsavio.filemanager.adapters.ContentGridAdapter;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.params.CellInfo;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DesktopGrid {
    DesktopFragment host;
    ContentGridAdapter adapter;
    PGridLayout gridLayout;
    public int indexGrid[][];
    GridCell cellGrid[][];
    public int altIndexGrid[][];
    GridCell altCellGrid[][];

    List<Space> spacePool = new ArrayList<>();
    List<View> viewPool = new ArrayList<>();

    public DesktopGrid(DesktopFragment host, PGridLayout gridLayout) {
        this.host = host;
        this.adapter = host.getGridAdapter();
        this.gridLayout = gridLayout;

        // Each orientation keeps its own grids; host.portrait picks which pair getIndex, setIndex,
        // getCell and setCell use.
        indexGrid = new int[host.portraitRows][host.portraitColumns];
        cellGrid = new GridCell[host.portraitRows][host.portraitColumns];

        altIndexGrid = new int[host.landscapeRows][host.landscapeColumns];
        altCellGrid = new GridCell[host.landscapeRows][host.landscapeColumns];
    }

    /**
     * Places items with a saved cell first, then fills free cells with the rest, and returns the
     * placed items. Items left over once uploadedItems reaches host.getCellCount() or the grid is
     * full are not returned.
     */
    public List<FileItem> placeItems(List<FileItem> items) {
        List<FileItem> uploadedItems = new ArrayList<>();
        List<String> itemsStillHere = new ArrayList<>();
        List<String> itemsToRemove = new ArrayList<>();
        Map<String, Point> itemsToUpdate = new HashMap<>();

        // Get the items from the desktop database
        Map<String, Point> desktopItems =
            DesktopItemStore.getInstance(host.getActivity()).loadItems(host.portrait);

        // Reset the indexes
        clearIndexes();

        // Place the items saved in the database on the desktop
        for (int i = 0; i < items.size(); ++i) {
            FileItem file = items.get(i);
            if (desktopItems.containsKey(file.getFullPath())) {
                // Saved points hold the row in x and the column in y; position and selectionIndex
                // carry them the same way throughout this class.
                file.position = desktopItems.get(file.getFullPath()).x;
                file.selectionIndex = desktopItems.get(file.getFullPath()).y;

                // A saved cell outside the current grid is dropped here, so the item falls to the
                // second pass and its old database entry is later listed for removal.
                if (file.position >= 0
                    && file.selectionIndex >= 0
                    && file.position < host.getRows()
                    && file.selectionIndex < host.getColumns()) {
                    uploadedItems.add(file);
                    itemsStillHere.add(file.getFullPath());
                    // The stored index is the item's position in uploadedItems, so grid cells
                    // point into the returned list, not into items.
                    setIndex(file.position, file.selectionIndex, uploadedItems.size() - 1);
                }
            }
        }

        // If the desktop isn't full, and there are still items to place
        if (uploadedItems.size() < items.size()) {
            // For every remaining item, while the desktop has room
            for (
                int i = 0;
                i < items.size()
                    && uploadedItems.size() < host.getCellCount();
                ++i) {
                // An item placed in the first pass is skipped here; contains relies on FileItem
                // equality.
                if (!uploadedItems.contains(items.get(i))) {
                    FileItem file = items.get(i);
                    Point free = findFreeCell();
                    if (free != null) {
                        file.position = free.x;
                        file.selectionIndex = free.y;

                        if (file.position >= 0
                            && file.selectionIndex >= 0
                            && file.position < host.getRows()
                            && file.selectionIndex < host.getColumns()) {
                            uploadedItems.add(file);
                            // Only items placed in this pass go to itemsToUpdate; items that kept
                            // their saved cell need no write.
                            itemsToUpdate.put(file.getFullPath(), new Point(file.position, file.selectionIndex));
                            setIndex(file.position, file.selectionIndex, uploadedItems.size() - 1);
                        }
                    }
                }
            }
        }

        // Check for database entries that were not placed from their saved position
        if (desktopItems != null) {
            // Any saved path not placed at its saved cell is listed for removal, even one just
            // placed elsewhere, whose new cell is in itemsToUpdate.
            for (String file : desktopItems.keySet())
                if (!itemsStillHere.contains(file))
                    itemsToRemove.add(file);
        }

        // Remove stale database entries and save the new positions
        DesktopItemStore.getInstance(host.getActivity()).replaceItems(
            itemsToRemove, itemsToUpdate, host.portrait);

        return uploadedItems;
    }

    /**
     * Resets the index grid to -1.
     */
    public void clearIndexes() {
        // Both orientations are reset, not only the active one.
        for (int i = 0; i < host.portraitRows; i++)
            for (int j = 0; j < host.portraitColumns; j++)
                indexGrid[i][j] = -1;

        for (int i = 0; i < host.landscapeRows; i++)
            for (int j = 0; j < host.landscapeColumns; j++)
                altIndexGrid[i][j] = -1;
    }

    /**
     * Determines if a cell is empty.
     */
    public boolean isCellEmpty(int x, int y) {
        // rowAtY turns the pixel y into a row and columnAtX turns the pixel x into a column; with
        // cell height 100, y = 250 gives row 2.
        int row = rowAtY(y);
        int col = columnAtX(x);
        return row < host.getRows() && col < host.getColumns() && getIndex(row, col) == -1;
    }

    /**
     * Sets the index of a cell.
     */
    public boolean setIndex(int row, int col, int index) {
        if (row < host.getRows() && col < host.getColumns()) {
            if (host.portrait)
                indexGrid[row][col] = index;
            else
                altIndexGrid[row][col] = index;

            return true;
        }

        return false;
    }


    /**
     * Returns the index stored in a cell, or -1 if the cell is out of range.
     */
    public int getIndex(int row, int col) {
        // An out-of-range cell reads as -1, the same as an empty cell.
        if (row < host.getRows() && col < host.getColumns())
            return host.portrait ? indexGrid[row][col] : altIndexGrid[row][col];
        return -1;
    }

    /**
     * Finds a free position on the grid
     */
    public Point findFreeCell() {
        // Scans column by column, so with 3 rows the order is (0,0), (1,0), (2,0), (0,1). The
        // Point holds the row in x and the column in y.
        for (int c = 0; c < host.getColumns(); c++)
            for (int r = 0; r < host.getRows(); r++)
                if ((getIndex(r, c) == -1))
                    return new Point(r, c);
        return null;
    }

    public void refreshCells() {
        if (host == null || host.getActivity() == null)
            return;

        // Every cell gets either an item view or a spacer, so GridLayout keeps each item at its
        // own row and column.
        for (int c = 0; c < host.getColumns(); ++c) {
            for (int r = 0; r < host.getRows(); ++r) {
                final int index = getIndex(r, c);
                if (index == -1) {
                    toggleSpacer(r, c);
                } else {
                    placeViewAt(r, c, index);
                }
            }
        }
    }

    /**
     * Returns the cell at row,col (if valid)
     */
    GridCell getCell(int row, int col) {
        if (row < host.getRows() && col < host.getColumns())
            return host.portrait ? cellGrid[row][col] : altCellGrid[row][col];
        return null;
    }

    /**
     * Sets the cell at row,col (if valid)
     */
    void setCell(int row, int col, GridCell cell) {
        if (row < host.getRows() && col < host.getColumns()) {
            if (host.portrait)
                cellGrid[row][col] = cell;
            else
                altCellGrid[row][col] = cell;
        }
    }

    public void clearCells() {
        for (int i = 0; i < host.portraitRows; i++)
            for (int j = 0; j < host.portraitColumns; j++)
                cellGrid[i][j] = null;

        for (int i = 0; i < host.landscapeRows; i++)
            for (int j = 0; j < host.landscapeColumns; j++)
                altCellGrid[i][j] = null;
    }

    /**
     * Makes sure the cell holds a spacer view.
     */
    public void toggleSpacer(int r, int c) {
        // Add a new spacer if needed
        if (getCell(r, c) == null) {
            Space spacer = obtainSpace();

            // Add the spacer to the layout
            gridLayout.addView(spacer, createLayoutParams(r, c));

            // Add the spacer to the cell grid
            setCell(r, c, new GridCell());

            // Set the view
            getCell(r, c).view = spacer;
        } else if (getCell(r, c).index >= 0) { // Replace the item view with a spacer
            // A cell with index 0 or more holds an item view; it goes to viewPool for bindView and
            // the cell is cleared so the recursive call adds a spacer. A spacer cell keeps index
            // -1 and is left alone.
            gridLayout.removeView(getCell(r, c).view);
            viewPool.add(getCell(r, c).view);
            setCell(r, c, null);

            toggleSpacer(r, c);
        }
    }

    /**
     * Places a view at the specified row and column coordinates.
     */
    public void placeViewAt(int r, int c, int index) {
        if (getCell(r, c) == null) {
            View v = bindView(index, null);

            gridLayout.addView(v, createLayoutParams(r, c));
            setCell(r, c, new GridCell());
            getCell(r, c).view = v;
            getCell(r, c).index = index;
        } else if (getCell(r, c).view instanceof Space) {
            // The spacer returns to spacePool and the cell is cleared, so the recursive call takes
            // the empty-cell branch exactly once.
            gridLayout.removeView(getCell(r, c).view);
            spacePool.add((Space) getCell(r, c).view);
            setCell(r, c, null);

            placeViewAt(r, c, index);
        } else {
            getCell(r, c).index = index;
            bindView(index, getCell(r, c).view);
        }


    }

    /**
     * Takes a spacer from the pool, or creates a new one if the pool is empty.
     */
    public Space obtainSpace() {
        Space space;
        if (spacePool.size() > 0) {
            space = spacePool.get(0);
            spacePool.remove(0);
        } else {
            space = new Space(host.getActivity());
        }

        return space;
    }


    public View bindView(int index, View view) {
        if (view == null && viewPool.size() > 0) {
            view = viewPool.get(0);
            viewPool.remove(0);
        }

        // A pooled view is handed to the adapter as its convertView; the view the adapter returns
        // is the one callers add.
        return adapter.getView(index, view, gridLayout);
    }

    /**
     * Creates a layout param for a given row and column
     */
    public GridLayout.LayoutParams createLayoutParams(int r, int c) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

        lp.setGravity(Gravity.FILL);

        // Out-of-range coordinates get params with no row or column spec and no cell size.
        if (r < host.getRows() && c < host.getColumns()) {
            lp.height = host.getCellHeight();
            lp.width = host.getCellWidth();

            GridLayout.Spec y = GridLayout.spec(r);
            GridLayout.Spec x = GridLayout.spec(c);

            lp.rowSpec = y;
            lp.columnSpec = x;
        }

        return lp;
    }

    /**
     * Converts a pixel offset to a row index using the cell height, clamped to the grid.
     */
    public int rowAtY(int y) {
        // Integer division truncates toward zero, so with cell height 100, 250 gives 2 and -50
        // gives 0. Only the upper end is clamped: 900 with 5 rows gives 4.
        int r = y / host.getCellHeight();
        if (r >= host.getRows())
            r = host.getRows() - 1;
        return r;
    }

    /**
     * Converts a pixel offset to a column index using the cell width, clamped to the grid.
     */
    public int columnAtX(int x) {
        int c = x / host.getCellWidth();
        if (c >= host.getColumns())
            c = host.getColumns() - 1;
        return c;
    }

    /**
     * Gets the item index and view for the given point
     */
    public CellInfo getCellInfo(int x, int y) {
        int r = rowAtY(y);
        int c = columnAtX(x);

        if (r < 0 || r >= host.getRows()
            || c < 0 || c >= host.getColumns()
            || getCell(r, c) == null
            || getCell(r, c).view instanceof Space)
            return new CellInfo(-1, null);
        else
            return new CellInfo(getCell(r, c).index, getCell(r, c).view);
    }

    /**
     * Find all items within a certain rectangular space
     */
    public List<Integer> findIndexesInRect(int x1, int y1, int x2, int y2) {
        List<Integer> indexes = new ArrayList<>();
        // top is the larger y and bottom the smaller, so the corners may come in any order. Both
        // pass through the clamping helpers, so a rectangle past the far edge still reaches the
        // last row or column.
        int top = y1 > y2 ? y1 : y2;
        int right = x1 > x2 ? x1 : x2;
        int left = x1 > x2 ? x2 : x1;
        int bottom = y1 > y2 ? y2 : y1;

        int yMin = Math.max(0, rowAtY(bottom));
        int xMin = Math.max(0, columnAtX(left));
        int yMax = rowAtY(top);
        int xMax = columnAtX(right);

        for (int y = yMin; y <= yMax; y++)
            for (int x = xMin; x <= xMax; x++) {
                if (getCell(y, x) != null)
                    if (getCell(y, x).index >= 0)
                        indexes.add(getCell(y, x).index);
            }

        return indexes;
    }

    /**
     * Insert an item into the first free cell of the grid.
     */
    public void addItem(FileItem item) {
        Point free = findFreeCell();
        if (free == null) {
            // When the grid is full, the item goes neither to the adapter nor to the store.
            Toast.makeText(host.getActivity(), R.string.error_desktop_can_not_show_more, Toast.LENGTH_SHORT).show();
        } else {
            item.position = free.x;
            item.selectionIndex = free.y;

            // The adapter's returned index, not a position computed here, goes into the grid cell.
            int index = adapter.addItem(item, false);
            DesktopItemStore.getInstance(host.getActivity()).replaceItem(item.getFullPath(), item.position, item.selectionIndex, host.portrait);
            setIndex(item.position, item.selectionIndex, index);

            adapter.selectSingle(index);
            adapter.setPendingPosition(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Index -1 marks a spacer cell; an item cell holds the adapter index.
     */
    public static class GridCell {
        public int index = -1;
        public View view = null;
    }

    /**
     * Returns the first index found within a set.
     */
    private int findIndexInSet(Set<Integer> set) {
        for (int c = 0; c < host.getColumns(); c++)
            for (int r = 0; r < host.getRows(); r++)
                if (set.contains(getIndex(r, c)))
                    return getIndex(r, c);
        return -1;
    }

    /**
     * Returns the first selected index.
     */
    private int findSelectedIndex() {
        Set<Integer> set = adapter.getActiveSelection();

        // With several items selected, the first one in column-by-column grid order wins.
        if (set == null || set.size() == 0)
            return -1;
        else if (set.size() == 1)
            return set.iterator().next();
        else
            return findIndexInSet(set);
    }

    /**
     * Finds the closest neighbor in a following row.
     */
    private int findRightNeighbor(int r, int c) {
        List<Point> points = new ArrayList<>();
        for (int tR = r + 1; tR < host.getRows(); ++tR) {
            for (int tC = 0; tC < host.getColumns(); ++tC) {
                if (getIndex(tR, tC) >= 0) {
                    int angle = (int) DeviceUtils.angleDegrees(r, c, tR, tC);
                    // A candidate must lie in a later row and at an angle from the current cell in
                    // [225, 315).
                    if (angle >= 225 && angle < 315)
                        points.add(new Point(tR, tC));
                }
            }
        }

        return findClosestIndex(r, c, points);
    }

    /**
     * Finds the closest neighbor in a preceding row.
     */
    private int findLeftNeighbor(int r, int c) {
        List<Point> points = new ArrayList<>();
        for (int tR = r - 1; tR >= 0; --tR) {
            for (int tC = 0; tC < host.getColumns(); ++tC) {
                if (getIndex(tR, tC) >= 0) {
                    int angle = (int) DeviceUtils.angleDegrees(r, c, tR, tC);
                    if (angle >= 45 && angle < 135)
                        points.add(new Point(tR, tC));
                }
            }
        }

        return findClosestIndex(r, c, points);
    }

    /**
     * Finds the closest neighbor in a preceding column.
     */
    private int findUpNeighbor(int r, int c) {
        List<Point> points = new ArrayList<>();
        for (int tC = c - 1; tC >= 0; --tC) {
            for (int tR = 0; tR < host.getRows(); ++tR) {
                if (getIndex(tR, tC) >= 0) {
                    int angle = (int) DeviceUtils.angleDegrees(r, c, tR, tC);
                    if (angle >= 135 && angle < 225)
                        points.add(new Point(tR, tC));
                }
            }
        }

        return findClosestIndex(r, c, points);
    }

    /**
     * Finds the closest neighbor in a following column.
     */
    private int findDownNeighbor(int r, int c) {
        List<Point> points = new ArrayList<>();
        for (int tC = c + 1; tC < host.getColumns(); ++tC) {
            for (int tR = 0; tR < host.getRows(); ++tR) {
                if (getIndex(tR, tC) >= 0) {
                    int angle = (int) DeviceUtils.angleDegrees(r, c, tR, tC);
                    // This sector wraps past 0, taking 315 to 360 and 0 to 45.
                    if ((angle >= 315 && angle <= 360)
                        || (angle >= 0 && angle < 45))
                        points.add(new Point(tR, tC));
                }
            }
        }

        return findClosestIndex(r, c, points);
    }

    /**
     * Find the index of the point that is closest to the referenced position.
     */
    private int findClosestIndex(int r, int c, List<Point> points) {
        Point closest = null;
        double closestDist = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); ++i) {
            Point curPoint = points.get(i);
            double dist = DeviceUtils.distance(curPoint.x, curPoint.y, r, c);
            if (dist < closestDist) {
                closestDist = dist;
                closest = curPoint;
            }
        }

        // With no candidate the current cell's index comes back, which moveSelection treats as no
        // move. Ties keep the first point found, because the comparison is strict.
        return closest != null ? getIndex(closest.x, closest.y) : getIndex(r, c);
    }

    /**
     * Private method used to find a neighbor of a specified index for a specified direction.
     */
    private int findNeighborIndex(int index, int keyCode) {
        // Find which cell has the selected index
        for (int c = 0; c < host.getColumns(); c++) {
            for (int r = 0; r < host.getRows(); r++) {
                // When the selected index is in the cell
                if (index == getIndex(r, c)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // UP and DOWN move between rows, LEFT and RIGHT between columns.
                            return findLeftNeighbor(r, c);
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return findRightNeighbor(r, c);
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return findUpNeighbor(r, c);
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return findDownNeighbor(r, c);
                    }
                }
            }
        }

        // Key codes other than the four D-pad directions, or an index not on the grid, give -1,
        // which moveSelection passes to selectItem.
        return -1;
    }

    /**
     * Method used to move the selection around the grid.
     */
    public void moveSelection(boolean fromTouch, int keyCode) {
        // Only continue if the touch screen isn't being used
        if (!fromTouch) {
            int index = findSelectedIndex();

            // Current selection isn't set.
            if (index == -1) {
                // With nothing selected, any key selects item 0.
                adapter.selectItem(0);
            } else {
                int n = findNeighborIndex(index, keyCode);
                if (n != index)
                    adapter.selectItem(n);
            }
        }
    }
}
