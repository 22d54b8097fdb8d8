package ralravo;

import java.util.ArrayList;
import java.util.Vector;

// implementation of the class "SparseMatrix"

public 
class SparseMatrix {

  // "cell" is defined in a separate file

  ArrayList[] columns;
  int n_columns;
  int n_rows;

  //------------------------------------------------------------------------------
  public SparseMatrix( int n_columns, int n_rows ) {
    this.n_columns = n_columns;
    this.n_rows    = n_rows;

    // Each list holds the Cells of one column, sorted by ascending row index, with at most one
    // Cell per row.
    columns = new ArrayList[n_columns];

    for ( int i=0; i<n_columns; i++ ) {
      columns[i] = new ArrayList();
    }
  }

  //------------------------------------------------------------------------------
  // adds the value "value" to this[column][row], even if zero.

  public
  void add( int column, int row, double value ) {

    // The linear scan keeps the column sorted, and an existing row accumulates, so repeated calls
    // sum.
    ArrayList list = columns[column];

    for ( int i=0; i<list.size(); i++ ) {

	  Cell cell = (Cell)list.get(i);
      
      if ( cell.index == row ) {    // if the element exists, add
        cell.value += value;
        return;
      }

      else if ( cell.index > row ) {   // if the element does not exist
                                       // insert it at the right position

        list.add( i, new Cell( row, value ) );
        return;
      }
    }

    // Reached for an empty column or when every stored row is smaller.
    list.add( new Cell( row, value ) );  // if not found, the element must be added at the end of the column.

  }

  //------------------------------------------------------------------------------
  public static
  SparseMatrix transpose( SparseMatrix M ) {
    SparseMatrix Mt = new SparseMatrix( M.n_rows, M.n_columns );

    for ( int i=0; i<M.n_columns; i++ ) {
      ArrayList list = M.columns[i];

      for ( int k=0; k<list.size(); k++ ) {
        Cell cell = (Cell)list.get(k);
        // A plain append keeps the order: i rises, so each target column receives its rows in
        // ascending order.
        Mt.columns[cell.index].add( new Cell( i, cell.value ) );
                                             // no need for checking the position of the cell
                                             // since it'll appear there in order anyway!
      }
    }
    return Mt;
  }

  //------------------------------------------------------------------------------
  // fast matrix multiplication (Matrix by Column)
  // for columns that only contain few non-zero elements!

  public static
  double[] multiply( SparseMatrix M, double[] c ) {
    // result[i] is column i dotted with c, so c must cover every stored row index. Column 0
    // holding rows 0 and 2 with values 2 and 3, and c = {1,0,4}, gives 2*1+3*4 = 14.
    double[] result = new double[M.n_columns];

    for ( int i=0; i<M.n_columns; i++ ) {
      ArrayList list = M.columns[i];

      for ( int k=0; k<list.size(); k++ ) {
        Cell cell = (Cell)list.get(k);
        result[i] += cell.value * c[cell.index];
      }
    }
    return result;
  }

  //------------------------------------------------------------------------------
  public static
  SparseMatrix tranpose_and_multiply( SparseMatrix M ) {
    SparseMatrix Mt = transpose(M);
    // Square, with side Mt.n_columns; entry (u,v) is the dot product of columns u and v of Mt.
    SparseMatrix M2 = new SparseMatrix( Mt.n_columns, Mt.n_columns );

    for ( int u=0; u<M2.n_columns; u++ ) {
      M2.columns[u] = new ArrayList();

      for ( int v=0; v<M2.n_columns; v++ ) {
        double x = multiply( Mt.columns[u], Mt.columns[v], Mt.n_rows );
        // Only nonzero products are stored, and v ascends, so each column stays sorted.
        if ( x!=0 )
          M2.columns[u].add( new Cell( v, x ) );
      }
    }
    return M2;
  }

  //------------------------------------------------------------------------------
  static double value;
  static int pos0, pos1, size0, size1;
  static Cell cell0, cell1;

  //------------------------------------------------------------------------------
  // dot product of two sorted sparse columns
  public static
  double multiply( ArrayList list0, ArrayList list1, int size ) {
    value = 0;
    // Element 0 of each list is loaded below, so the next read starts at position 1.
    pos0  = 1;
    pos1  = 1;

    // An empty column (a row index with no stored entry) shares no row with any other.
    if ( list0.isEmpty() || list1.isEmpty() ) return value;

    cell0 = (Cell)list0.get(0);
    cell1 = (Cell)list1.get(0);

    size0 = list0.size();
    size1 = list1.size();

    // Merge walk over both sorted lists: advance whichever row index is behind, and add a product
    // only where the indices meet. Rows {0,2} and {2,5} meet only at 2.
    loop_repeat: while (true) {

      while (cell0.index<cell1.index) {
        // Once either list is exhausted, no further index can match.
        if   (pos0==size0) break loop_repeat;
        else               cell0 = (Cell)list0.get(pos0++);
      }
      while (cell1.index<cell0.index) {
        if   (pos1==size1) break loop_repeat;
        else               cell1 = (Cell)list1.get(pos1++);
      }
      if (cell0.index==cell1.index) {
        value += cell0.value * cell1.value;

        if   (pos0==size0) break loop_repeat;
        else               cell0 = (Cell)list0.get(pos0++);

        if   (pos1==size1) break loop_repeat;
        else               cell1 = (Cell)list1.get(pos1++);
      }
    }
    return value;
  }

  //------------------------------------------------------------------------------
  public static
  int factorize( Ralravo ralravo, SparseMatrix M ) {
    // converts a SparseMatrix to a RALRAVO column format matrix and factorizes it.

    // matrix size
    int n_columns = M.n_columns;

    // matrix
    int[] Ap           = new int[n_columns+1];
    Vector row_indices = new Vector();
    Vector values      = new Vector();

    int pos=0;
    for ( int i=0; i<n_columns; i++ ) {
      // Compressed column form: Ap[i] is where column i starts in Ai and Ax. Columns with 2, 0 and
      // 1 entries give Ap = {0,2,2,3}.
      Ap[i] = pos;

      for ( int k=0; k<M.columns[i].size(); k++ ) {
        Cell cell=(Cell)M.columns[i].get(k);
        row_indices.addElement( new Integer(cell.index) );
        values.addElement( new Double(cell.value) );
        pos++;
      }
    }
    Ap[n_columns] = pos;

    int[] Ai = new int[row_indices.size()];
    for ( int i=0; i<row_indices.size(); i++ ) {
      Ai[i] = ((Integer)row_indices.elementAt(i)).intValue();
    }

    double[] Ax = new double[values.size()];
    for ( int i=0; i<values.size(); i++ ) {
      Ax[i] = ((Double)values.elementAt(i)).doubleValue();
    }

    // factorize

    return ralravo.factorize( n_columns, Ap, Ai, Ax );
  }

}
