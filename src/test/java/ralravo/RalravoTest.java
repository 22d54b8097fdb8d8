package ralravo;

import static org.junit.Assert.*;

import org.junit.Test;

public class RalravoTest {

  Ralravo ralravo = new Ralravo();

  // equations x0 = b0, x1 = b1, x0 + x1 = b2: "column" is the equation, "row" the unknown
  int overdetermined() {
    int id = ralravo.CreateMatrix( 3, 2 );
    ralravo.SetMatrixEntry( id, 0, 0, 1 );
    ralravo.SetMatrixEntry( id, 1, 1, 1 );
    ralravo.SetMatrixEntry( id, 2, 0, 1 );
    ralravo.SetMatrixEntry( id, 2, 1, 1 );
    return id;
  }

  @Test
  public void solvesLeastSquaresForManyRightHandSides() {
    int id = overdetermined();
    assertTrue( ralravo.FactorATA( id ) );

    double[] x = new double[2];
    ralravo.SolveATA( id, new double[] { 1, 2, 4 }, x );
    assertArrayEquals( new double[] { 4.0/3, 7.0/3 }, x, 1e-12 );

    ralravo.SolveATA( id, new double[] { 0, 0, 3 }, x );
    assertArrayEquals( new double[] { 1, 1 }, x, 1e-12 );
    ralravo.ReleaseMatrix( id );
  }

  @Test
  public void releaseFreesTheSlotAndTheFactorization() {
    int id = overdetermined();
    ralravo.FactorATA( id );
    ralravo.ReleaseMatrix( id );
    assertEquals( id, ralravo.CreateMatrix( 3, 2 ) );
    ralravo.ReleaseMatrix( id );      // never factorized: harmless
    assertEquals( id, ralravo.CreateMatrix( 3, 2 ) );

    // the native release frees the factorization: its id no longer solves, and the next one reuses it
    SparseMatrix ATA = new SparseMatrix( 1, 1 );
    ATA.add( 0, 0, 2 );
    int native_id = SparseMatrix.factorize( ralravo, ATA );
    ralravo.release( native_id );
    assertThrows( IllegalStateException.class, () -> ralravo.solve( native_id, new double[1], new double[1] ) );
    assertEquals( native_id, SparseMatrix.factorize( ralravo, ATA ) );
    ralravo.release( native_id );
  }

  @Test
  public void solveAfterAFailedFactorizationThrows() {
    // unknowns 0 and 1 have the same coefficients in every equation, so ATA is singular
    int id = ralravo.CreateMatrix( 3, 2 );
    for ( int i=0; i<3; i++ ) {
      ralravo.SetMatrixEntry( id, i, 0, i+1 );
      ralravo.SetMatrixEntry( id, i, 1, i+1 );
    }
    assertFalse( ralravo.FactorATA( id ) );
    assertThrows( IllegalStateException.class, () -> ralravo.SolveATA( id, new double[3], new double[2] ) );
    ralravo.ReleaseMatrix( id );     // the JVM goes on

    // unknown 2 has no coefficient in any equation: ATA has an empty column, the factorization fails
    int unused = ralravo.CreateMatrix( 2, 3 );
    ralravo.SetMatrixEntry( unused, 0, 0, 1 );
    ralravo.SetMatrixEntry( unused, 1, 1, 1 );
    assertFalse( ralravo.FactorATA( unused ) );
    ralravo.ReleaseMatrix( unused );
  }
}
