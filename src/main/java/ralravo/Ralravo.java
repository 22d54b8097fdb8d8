/*
 * Keeps up to 100 numbered slots, each holding a sparse matrix A filled entry by entry, its
 * transpose AT, the product ATA and the id of a native factorization of ATA. The expected order of
 * calls is CreateMatrix, then SetMatrixEntry, then FactorATA, then SolveATA, and finally
 * ReleaseMatrix. SolveATA passes AT times b to the native solve as the right-hand side, along with
 * x.
 */
package ralravo;

public class Ralravo {

  /**
   * Takes a compressed column matrix: Ap holds n_columns+1 column start offsets into Ai (row
   * indices) and Ax (values). FactorATA reads a return of -1 as failure.
   */
  public native int factorize( int n_columns, int[] Ap, int[] Ai, double[] Ax );
  public native void solve( int id, double[] b, double[] x );
  public native void release( int id );

  //------------------------------------------------------------------------------
  public
  void InitTaucsInterface() { }


  //------------------------------------------------------------------------------
  public
  void DeinitTaucsInterface() { }


  //------------------------------------------------------------------------------
  public
  int CreateMatrix( int n_columns, int n_rows ) {
    int output=-1;
    // There is no break, so the highest free slot wins; with slots 3 and 7 free, 7 is returned.
    for ( int i=0; i<packets.length; i++ ) {
      if ( packets[i]==null ) output=i;
    }
    if ( output==-1 ) return output;    // all 100 slots are in use

    packets[output] = new Packet();
    packets[output].A = new SparseMatrix( n_columns, n_rows );

    return output;
  }


  //------------------------------------------------------------------------------
  public
  void ReleaseMatrix( int matrix_id ) {
    // A native factorization exists only after a successful FactorATA; -1 means there is none to
    // release.
    if ( packets[matrix_id].ralravo_id!=-1 )
      release( packets[matrix_id].ralravo_id );
    packets[matrix_id] = null;
  }


  //------------------------------------------------------------------------------
  public
  void SetMatrixEntry( int matrix_id, int column, int row, double value ) {
    packets[matrix_id].A.add( column, row, value );
  }


  //------------------------------------------------------------------------------
  public
  boolean FactorATA( int matrix_id ) {
    packets[matrix_id].AT  = SparseMatrix.transpose( packets[matrix_id].A );
    // Built from A itself, since tranpose_and_multiply transposes A on its own.
    packets[matrix_id].ATA = SparseMatrix.tranpose_and_multiply( packets[matrix_id].A );

    // A factorization from an earlier call is replaced, so it is released first.
    if ( packets[matrix_id].ralravo_id!=-1 )
      release( packets[matrix_id].ralravo_id );
    packets[matrix_id].ralravo_id = SparseMatrix.factorize( this, packets[matrix_id].ATA );

    // -1: ATA is not positive definite, so there is nothing to solve with.
    return packets[matrix_id].ralravo_id!=-1;
  }


  //------------------------------------------------------------------------------
  public
  boolean SolveATA( int matrix_id, double[] b, double[] x ) {
    // FactorATA must run first; until then ralravo_id is still -1.
    solve( packets[matrix_id].ralravo_id, SparseMatrix.multiply( packets[matrix_id].AT, b ), x );
    return true;
  }


  //------------------------------------------------------------------------------
  private Packet[] packets = new Packet[100];


  //------------------------------------------------------------------------------
  class Packet {
    /**
     * Stays -1 until FactorATA stores a native factorization id.
     */
    int ralravo_id = -1;
    SparseMatrix A;
    SparseMatrix AT;
    SparseMatrix ATA;
  }


  //------------------------------------------------------------------------------
  static {
    System.loadLibrary("ralravo");
  }

}
