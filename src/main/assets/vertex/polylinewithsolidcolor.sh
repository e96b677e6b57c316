uniform mat4 uMVPMatrix;
uniform vec3 vCenter;
uniform float fAngle;
uniform vec3 vStart;
uniform float fZoom;

attribute vec3 vPosition;
attribute vec3 vOffset;

// the line's centre point pushed sideways by its offset times the half width fZoom
void main() {
    vec3 p = vStart + vPosition + vOffset * fZoom;
    vec2 d = p.xy - vCenter.xy;
    float c = cos(fAngle);
    float s = sin(fAngle);
    p.xy = vCenter.xy + vec2(c * d.x - s * d.y, s * d.x + c * d.y);
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
