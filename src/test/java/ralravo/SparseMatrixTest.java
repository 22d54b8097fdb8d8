/*
 * Tests SparseMatrix, which keeps each column as cells of row index and value. Every test fills a
 * matrix through add(column, row, value) and checks whole columns, as strings, against sums and
 * products worked by hand.
 */
package ralravo;

import static org.junit.Assert.*;

import org.junit.Test;

public class SparseMatrixTest {

  // a column as "row:value" pairs, in stored order
  static String column( SparseMatrix M, int i ) {
    StringBuilder s = new StringBuilder();
    // Each element is a Cell whose index is its row, so the string follows stored order and checks
    // sorting.
    for ( Object o : M.columns[i] ) s.append( ((Cell)o).index ).append( ':' ).append( ((Cell)o).value ).append( ' ' );
    return s.toString().trim();
  }

  @Test
  public void addKeepsRowsSortedAndSumsRepeatsAndTransposeSwaps() {
    SparseMatrix M = new SparseMatrix( 2, 3 );
    M.add( 0, 2, 1 );
    M.add( 0, 0, 5 );
    M.add( 0, 1, 6 );
    // Row 2 of column 0 is added twice, so 1 + 3 = 4.
    M.add( 0, 2, 3 );
    M.add( 1, 1, 7 );
    assertEquals( "0:5.0 1:6.0 2:4.0", column( M, 0 ) );

    SparseMatrix Mt = SparseMatrix.transpose( M );
    assertEquals( 3, Mt.n_columns );
    assertEquals( 2, Mt.n_rows );
    assertEquals( "0:5.0", column( Mt, 0 ) );
    assertEquals( "0:6.0 1:7.0", column( Mt, 1 ) );
    assertEquals( "0:4.0", column( Mt, 2 ) );
  }

  @Test
  public void multiplyAndDotProductOfSortedColumns() {
    // columns with rows {0,2}, {2,5} and {1,3}
    SparseMatrix M = new SparseMatrix( 3, 6 );
    M.add( 0, 0, 2 );
    M.add( 0, 2, 3 );
    M.add( 1, 2, 5 );
    M.add( 1, 5, 7 );
    M.add( 2, 1, 1 );
    M.add( 2, 3, 1 );
    // Column 0 gives 2*1 + 3*4 = 14, column 1 gives 5*4 = 20, and column 2 meets only zeros.
    assertArrayEquals( new double[] { 14, 20, 0 }, SparseMatrix.multiply( M, new double[] { 1, 0, 4, 0, 0, 0 } ), 0 );

    // Columns 0 and 1 share only row 2, giving 3*5 = 15 either way.
    assertEquals( 15, SparseMatrix.multiply( M.columns[0], M.columns[1], 6 ), 0 );
    assertEquals( 15, SparseMatrix.multiply( M.columns[1], M.columns[0], 6 ), 0 );
    assertEquals( 0, SparseMatrix.multiply( M.columns[0], M.columns[2], 6 ), 0 );
  }

  @Test
  public void tranposeAndMultiplyGivesTheSymmetricMatrixOfColumnDotProducts() {
    // equations (columns) over unknowns (rows): {x0 + 2 x1, 3 x1, 4 x0}
    SparseMatrix A = new SparseMatrix( 3, 2 );
    A.add( 0, 0, 1 );
    A.add( 0, 1, 2 );
    A.add( 1, 1, 3 );
    A.add( 2, 0, 4 );
    SparseMatrix ATA = SparseMatrix.tranpose_and_multiply( A );
    assertEquals( 2, ATA.n_columns );
    // Entry (i,j) sums coefficient products of unknowns i and j: 1*1 + 4*4 = 17, 1*2 = 2, 2*2 +
    // 3*3 = 13.
    assertEquals( "0:17.0 1:2.0", column( ATA, 0 ) );
    assertEquals( "0:2.0 1:13.0", column( ATA, 1 ) );
  }
}
